/*
 * Holds one parsed record of vehicle readings: an integer error code, one WorkingdataBean
 * snapshot, and two lists of DtcdataBean and PiddataBean items. Each nested class is a plain field
 * holder. Every accessor only stores or returns a field, with no checks, conversions or copies.
 * Callers therefore need to null-check workingdata, dtcdata and piddata before reading them.
 */
package com.lanvevan.tracker.model;

import java.util.List;

public class ObdDataEntry extends BaseEntry
{
	/**
	 * Starts at 0 and stays 0 if never set, so an unset code can't be told apart from an explicit
	 * 0. HttpUtils.getResultByJson reads a JSON key of the same name and also yields 0 when that
	 * key is absent.
	 */
	private int errorcode;
	

	private WorkingdataBean workingdata;
	/**
	 * Both list setters keep the caller's list itself, and the getters hand that same list back.
	 * Adding to or clearing either reference therefore changes this entry. Both lists are null
	 * until set.
	 */
	private List<DtcdataBean> dtcdata;
	private List<PiddataBean> piddata;
	public int getErrorcode() {
		return errorcode;
	}
	public void setErrorcode(int errorcode) {
		this.errorcode = errorcode;
	}
	


	public WorkingdataBean getWorkingdata() {
		return workingdata;
	}
	public void setWorkingdata(WorkingdataBean workingdata) {
		this.workingdata = workingdata;
	}
	public List<DtcdataBean> getDtcdata() {
		return dtcdata;
	}
	public void setDtcdata(List<DtcdataBean> dtcdata) {
		this.dtcdata = dtcdata;
	}
	public List<PiddataBean> getPiddata() {
		return piddata;
	}
	public void setPiddata(List<PiddataBean> piddata) {
		this.piddata = piddata;
	}
	
	/**
	 * Every field is a String, so value keeps the reading as text and a reader must convert it.
	 * pid and name are stored independently, and nothing ties one to the other.
	 */
	public static class PiddataBean {
		private String name;
		private String value;
		private String pid;
		public String getName() {
			return name;
		}
		public void setName(String name) {
			this.name = name;
		}
		public String getValue() {
			return value;
		}
		public void setValue(String value) {
			this.value = value;
		}
		public String getPid() {
			return pid;
		}
		public void setPid(String pid) {
			this.pid = pid;
		}
	}
	/**
	 * codetype and vehicletype are ints that default to 0 when unset, while code, dtccode and
	 * descrip default to null. The class holds both code and dtccode without relating them.
	 */
	public static class DtcdataBean {
		private String code;
		private int codetype;
		private String dtccode;
		private String descrip;
		private int vehicletype;
		
		public String getDtccode() {
			return dtccode;
		}
		public void setDtccode(String dtccode) {
			this.dtccode = dtccode;
		}
		public String getDescrip() {
			return descrip;
		}
		public void setDescrip(String descrip) {
			this.descrip = descrip;
		}
		public String getCode() {
			return code;
		}
		public void setCode(String code) {
			this.code = code;
		}
		public int getVehicletype() {
			return vehicletype;
		}
		public void setVehicletype(int vehicletype) {
			this.vehicletype = vehicletype;
		}
		public int getCodetype() {
			return codetype;
		}
		public void setCodetype(int codetype) {
			this.codetype = codetype;
		}
	}
	/**
	 * A single snapshot of readings. remainfuel, remainpower and engineload are Strings kept as
	 * received, while the other measurements are int or double and the time fields are long.
	 */
	public static class WorkingdataBean {
		private String remainfuel;
		private String remainpower;
		
		
		private double totalfuelconsumer;
		
		/**
		 * The trip id and time appear twice, as pidtripid/pidgpstime and
		 * workingtripid/workinggpstime. Each pair is set separately, and nothing here checks that
		 * they match.
		 */
		private int pidtripid;
		
		private long workinggpstime;
		
		/**
		 * Temperatures, speed and rpm are ints, so fractional values can't be held. Unset numeric
		 * fields read as 0, not as absent.
		 */
		private int environmenttemperature;
		private String engineload;
		private int vehiclespeed;
		private int deviceid;
		private double totalmileage;
		private double instantfuleconsumer;
		private long lastestupdatetime;
		private long pidgpstime;
		private double voltage;
		private int workingtripid;
		private double tripmileage;
		private int rpm;
		private int coolanttemperature;
		private double tripfuelconsumer;
		
		
		public String getRemainfuel() {
			return remainfuel;
		}
		public void setRemainfuel(String remainfuel) {
			this.remainfuel = remainfuel;
		}
		public String getRemainpower() {
			return remainpower;
		}
		public void setRemainpower(String remainpower) {
			this.remainpower = remainpower;
		}
		public double getTotalfuelconsumer() {
			return totalfuelconsumer;
		}
		public void setTotalfuelconsumer(double totalfuelconsumer) {
			this.totalfuelconsumer = totalfuelconsumer;
		}
		public int getPidtripid() {
			return pidtripid;
		}
		public void setPidtripid(int pidtripid) {
			this.pidtripid = pidtripid;
		}
		public long getWorkinggpstime() {
			return workinggpstime;
		}
		public void setWorkinggpstime(long workinggpstime) {
			this.workinggpstime = workinggpstime;
		}
		public int getEnvironmenttemperature() {
			return environmenttemperature;
		}
		public void setEnvironmenttemperature(int environmenttemperature) {
			this.environmenttemperature = environmenttemperature;
		}
		public String getEngineload() {
			return engineload;
		}
		public void setEngineload(String engineload) {
			this.engineload = engineload;
		}
		public int getVehiclespeed() {
			return vehiclespeed;
		}
		public void setVehiclespeed(int vehiclespeed) {
			this.vehiclespeed = vehiclespeed;
		}
		public int getDeviceid() {
			return deviceid;
		}
		public void setDeviceid(int deviceid) {
			this.deviceid = deviceid;
		}
		public double getTotalmileage() {
			return totalmileage;
		}
		public void setTotalmileage(double totalmileage) {
			this.totalmileage = totalmileage;
		}
		public double getInstantfuleconsumer() {
			return instantfuleconsumer;
		}
		public void setInstantfuleconsumer(double instantfuleconsumer) {
			this.instantfuleconsumer = instantfuleconsumer;
		}
		public long getLastestupdatetime() {
			return lastestupdatetime;
		}
		public void setLastestupdatetime(long lastestupdatetime) {
			this.lastestupdatetime = lastestupdatetime;
		}
		public long getPidgpstime() {
			return pidgpstime;
		}
		public void setPidgpstime(long pidgpstime) {
			this.pidgpstime = pidgpstime;
		}
		public double getVoltage() {
			return voltage;
		}
		public void setVoltage(double voltage) {
			this.voltage = voltage;
		}
		public int getWorkingtripid() {
			return workingtripid;
		}
		public void setWorkingtripid(int workingtripid) {
			this.workingtripid = workingtripid;
		}
		public double getTripmileage() {
			return tripmileage;
		}
		public void setTripmileage(double tripmileage) {
			this.tripmileage = tripmileage;
		}
		public int getRpm() {
			return rpm;
		}
		public void setRpm(int rpm) {
			this.rpm = rpm;
		}
		public int getCoolanttemperature() {
			return coolanttemperature;
		}
		public void setCoolanttemperature(int coolanttemperature) {
			this.coolanttemperature = coolanttemperature;
		}
		public double getTripfuelconsumer() {
			return tripfuelconsumer;
		}
		public void setTripfuelconsumer(double tripfuelconsumer) {
			this.tripfuelconsumer = tripfuelconsumer;
		}
	}
}
