/*
 * Holds one battery reading as a sorted map of raw string details, plus typed fields that cache
 * values parsed from that map on first access. Each getter checks a marker meaning "not read yet",
 * parses the matching map entry, and caches either the value or a marker meaning "missing or
 * unparseable". Setters and putDirect write the cached fields directly. keepEssential forces every
 * parse and then drops the map, so only cached values remain. completeFromReference fills missing
 * values from another snapshot, isVerified caches whether the main values are real readings, and
 * getBatteryState folds status and plug type into one load state code.
 */
package com.mideren.bsnap.model;

import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class SnapshotCore
	implements SnapshotInterface
{	
	/**
	 * Plug and status codes that the parsed plugged and status values are compared against, and
	 * that getPluggedFromLoadState returns.
	 */
	private interface BatteryManagerMock{
		public static final byte BATTERY_STATUS_FULL = 5;
		
		public static final int BATTERY_UNPLUGGED = 0;
		public static final int BATTERY_PLUGGED_AC = 1;
		public static final int BATTERY_PLUGGED_USB = 2;
		public static final int  BATTERY_PLUGGED_WIRELESS= 4;
	}
	
	/**
	 * Encoding of _verified once it has been computed; asByte and asBoolean convert between these
	 * and boolean.
	 */
	public static final byte FALSE = 0;
	public static final byte TRUE = 1;
	
	/**
	 * Markers for temperature, voltage and both currents: UNKNOWN is -32768 (not read), NULL is
	 * -32767 (missing or unparseable), and any value of at least KNOWN (-32766) is a reading, so
	 * negative readings stay usable.
	 */
	private static final short SHORT_UNKNOWN = Short.MIN_VALUE;
	private static final short SHORT_NULL = SHORT_UNKNOWN+1;
	private static final short SHORT_KNOWN = SHORT_NULL+1;
	
	/**
	 * Byte markers for plugged, status, level and scale, so a negative value in any of these four
	 * is never a real reading.
	 */
	private static final byte UNKNOWN = -1;
	private static final byte NULL = -2;
	public static final byte KNOWN = 0;
	
	/**
	 * The same three-step markers for the location fields, starting at Integer.MIN_VALUE.
	 */
	public static final int INTEGER_UNKNOWN = Integer.MIN_VALUE;
	private static final int INTEGER_NULL = INTEGER_UNKNOWN+1;
	private static final int INTEGER_KNOWN = INTEGER_NULL+1;
	
	public static final String LATITUDE = "latitude";
	public static final String LONGITUDE = "longitude";
	
	public static final long serialVersionUID = -5008853759289979568L;
	
	public static final String DEVICES_STATUS = "net_stats";	

	/**
	 * Names of the detail keys that have typed fields; the *_STRING constants below are these
	 * names, e.g. LEVEL_STRING is "level".
	 */
	public enum KNOWN_VALUES {level,plugged,scale,status,voltage,health,temperature,current_avg,current_now,location};		
	
	/**
	 * Looks up an enum constant by its name; filled once in the static block and read by
	 * putDirect.
	 */
	static final HashMap<String, KNOWN_VALUES> nameToEnum;
	
	static
	{
		nameToEnum = new HashMap<String, SnapshotCore.KNOWN_VALUES>();
		for (KNOWN_VALUES knownValue : KNOWN_VALUES.values()) {
			nameToEnum.put(knownValue.name(), knownValue);
		}
	}

	public final static String LEVEL_STRING = KNOWN_VALUES.level.name();
	public final static String PLUGGED_STRING = KNOWN_VALUES.plugged.name();
	public final static String SCALE_STRING = KNOWN_VALUES.scale.name();
	public final static String STATUS_STRING = KNOWN_VALUES.status.name();
	public final static String VOLTAGE_STRING = KNOWN_VALUES.voltage.name();
	public final static String HEALTH_STRING = KNOWN_VALUES.health.name();
	public final static String TEMPERATURE_STRING = KNOWN_VALUES.temperature.name();
	public final static String CURRENT_AVG_STRING = KNOWN_VALUES.current_avg.name();
	public final static String CURRENT_NOW_STRING = KNOWN_VALUES.current_now.name();
	public final static String LOCATION_STRING = KNOWN_VALUES.location.name();
	
	/**
	 * Level and scale are shorts but use the byte markers, so -1 means not read and -2 means
	 * missing.
	 */
	private short _scale=UNKNOWN;
	private short _level=UNKNOWN;
	private short _temperature=SHORT_UNKNOWN;
	private short _voltage=SHORT_UNKNOWN;
	private short _currentAvg=SHORT_UNKNOWN;
	private short _currentNow=SHORT_UNKNOWN;
	
	private byte _plugged= UNKNOWN;
	private byte _status = UNKNOWN;	

	/**
	 * Latitude alone carries the location's read state: computeLocationCore and
	 * completeFromReference test only it, and most missing cases mark only it.
	 */
	private int _latitudeE6 = INTEGER_UNKNOWN;
	private int _longitudeE6 = INTEGER_UNKNOWN;
	
	private int _accuracyE3 = INTEGER_UNKNOWN;
	
	/**
	 * NULL here means the verification result is not computed yet; otherwise the field holds TRUE
	 * or FALSE.
	 */
	private byte _verified = NULL;

	/**
	 * Stays -1 when built through the protected or details constructors until setId is called.
	 */
	protected int _id=-1;
	
	protected final long _currentTimeMillis;
	
	protected long _elapsedRealTime;
	protected long _upTimeMillis;
	
	/**
	 * Raw details keyed by name, kept sorted. It is null when no constructor created it or after
	 * keepEssential, and then each lazy getter caches its missing marker.
	 */
	protected TreeMap<String, String> _bundleMap;

	/**
	 * No map is created, so every parsed getter reports a missing value unless a setter fills it.
	 */
	public SnapshotCore(int id,long currentTime){
		_id = id;
		_currentTimeMillis = currentTime;
	}
	
	/**
	 * upTime is stored as the uptime and totalUptime as the elapsed real time.
	 */
	public SnapshotCore(int id,long currentTime,long upTime,long totalUptime){
		_id = id;
		_currentTimeMillis = currentTime;
		_elapsedRealTime = totalUptime;
		_upTimeMillis = upTime;
	}

	public SnapshotCore(int id,long currentTime,long upTime,long totalUptime,boolean createBundleMap){
		if (createBundleMap){
			_bundleMap = new TreeMap<String, String>();
		}
		_id = id;
		_currentTimeMillis = currentTime;
		_elapsedRealTime = totalUptime;
		_upTimeMillis = upTime;
	}
	
	/**
	 * Always creates the map but leaves the id at -1.
	 */
	protected SnapshotCore(long currentTime,long upTime,long totalUptime){
		_bundleMap = new TreeMap<String, String>();
		_currentTimeMillis = currentTime;
		_elapsedRealTime = totalUptime;
		_upTimeMillis = upTime;
	}
	
	/**
	 * Copies the entries of details into the new sorted map, so later changes to details do not
	 * reach this snapshot.
	 */
	public SnapshotCore(Map<String, String> details,long currentTime,long upTime,long totalUptime){
		this(currentTime, upTime, totalUptime);
		_bundleMap.putAll(details);
	}
	
	@Override
	public final Date getDate(){
		return new Date(_currentTimeMillis);
	}

	@Override
	public final long getCurrentTimeMillis(){
		return _currentTimeMillis;
	}
	
	@Override
	public final long getUptimeMillis(){
		return _upTimeMillis;
	}

	@Override
	public final long getElapsedRealTime(){
		return _elapsedRealTime;
	}

	@Override
	public final int getId(){
		return _id;
	}
	
	@Override
	public final short getLevel(){
		// UNKNOWN means not read yet; a missing or unparseable level is cached as NULL.
		if (_level==UNKNOWN){
			String levelRaw = getLevelRaw();
			
			if (levelRaw==null){
				_level = NULL;
			}else{
				try{
					_level = Short.valueOf(levelRaw);
				}catch(NumberFormatException e){
					_level = NULL;
					notifySnapshotParseError("Error in level parsing : "+levelRaw);
				}
			}
		}		
		return _level;
	}
	private String getLevelRaw() {
		
		String ret = null;
		if (_bundleMap!=null){
			ret = _bundleMap.get(LEVEL_STRING);
		}
		
		return ret;
	}
	
	@Override
	public final short getTemperature() {
		// Parsed once; a missing or unparseable value is cached as SHORT_NULL and not retried.
		if (_temperature==SHORT_UNKNOWN){
			setTemperatureFromString(getTemperatureRaw());
		}
		return _temperature;
	}
	
	private void setTemperatureFromString(String temperatureRaw) {
		if (temperatureRaw == null) {								
			_temperature = SHORT_NULL;
		} else {
			try {
				// Scaled down below 1000 in magnitude, e.g. "295" stays 295 and "29500" becomes
				// 295.
				_temperature = getValueFromString(temperatureRaw, 1000);
			} catch (NumberFormatException e) {

				_temperature = SHORT_NULL;
					notifySnapshotParseError("Error in temperature parsing : " + temperatureRaw);
			}	
		}
	}
	
	/**
	 * Parses value as an int and drops trailing digits until its magnitude is below upperBorder,
	 * e.g. "-12345" with 1000 gives -1234, then -123. A non-numeric string throws
	 * NumberFormatException, which the setters below catch.
	 */
	static private short getValueFromString(String value, int upperBorder) {
		int retVal = Integer.parseInt(value);
		while ((Math.abs(retVal))>=upperBorder){
			retVal/=10;
		}
		return (short) retVal;
	}
	
	/**
	 * Brings a nonzero voltage to a magnitude between 801 and 14999. Larger values lose digits,
	 * e.g. "4200000" gives 4200, and smaller ones gain zeros, e.g. "4" gives 4000. Zero is
	 * returned as is, since multiplying it would never leave the loop.
	 */
	static public short getVoltageFromString(String voltage) {
		short retVal = getValueFromString(voltage, 15000);
		if (retVal!=0){
			while (Math.abs(retVal)<=800){
				retVal*=10;
			}
		}
		return retVal;
	}
	
	/**
	 * Keeps currents below 10000 in magnitude, e.g. "-350000" gives -35000, then -3500.
	 */
	static public short getCurrentFromString(String curent) {
		return getValueFromString(curent, 10000);
	}
	
	/**
	 * Prints to standard error; subclasses can override it to report parse failures elsewhere.
	 */
	protected void notifySnapshotParseError(String warning) {
		System.err.println("Error in value parsing : "+warning);
	}
	
	private String getTemperatureRaw() {
		String ret = null;
		if (_bundleMap!=null){
			ret = _bundleMap.get(TEMPERATURE_STRING);
		}
		return ret;
	}

	@Override
	public final short getVoltage() {
		if (_voltage==SHORT_UNKNOWN){
			setVoltageFromString(getVoltageRaw());
		}
		return _voltage;
	}	

	@Override
	public final short getCurrentAvg(){
		if (_currentAvg==SHORT_UNKNOWN){
			setCurrentAvgFromString(getCurrentAvgRaw());
		}
		return _currentAvg;
	}

	@Override
	public final short getCurrentNow(){
		if (_currentNow==SHORT_UNKNOWN){
			setCurrentNowFromString(getCurrentNowRaw());
		}
		return _currentNow;
	}

	private void setVoltageFromString(String voltageRaw) {
		if (voltageRaw==null){
			_voltage = SHORT_NULL;
		}else{
			try{
				_voltage = getVoltageFromString(voltageRaw);
			}catch(NumberFormatException e){
				_voltage = SHORT_NULL;
				notifySnapshotParseError("Error in voltage parsing : "+voltageRaw);		    								    						
			}
		}
	}
	
	private void setCurrentAvgFromString(String current_avgRaw) {
		if (current_avgRaw==null){
			_currentAvg = SHORT_NULL;
		}else{
			try{
				_currentAvg = getCurrentFromString(current_avgRaw);		    							    					
			}catch(NumberFormatException e){
				_currentAvg = SHORT_NULL;
				notifySnapshotParseError("Error in current_avg parsing : "+current_avgRaw);		    								    						
			}
		}
	}
	
	private void setCurrentNowFromString(String current_nowRaw) {
		if (current_nowRaw==null){
			_currentNow = SHORT_NULL;                    	
		}else{
			try{
				_currentNow = getCurrentFromString(current_nowRaw);		    							    					
			}catch(NumberFormatException e){
				_currentNow = SHORT_NULL;
				notifySnapshotParseError("Error in current_now parsing : "+current_nowRaw);		    								    						
			}
		}
	}
	
	private String getVoltageRaw() {		
		String ret = null;
		if (_bundleMap!=null){
			ret = _bundleMap.get(VOLTAGE_STRING);
		}
		return ret;
	}
	
	private String getCurrentAvgRaw() {
		String ret = null;
		if (_bundleMap!=null){
			ret = _bundleMap.get(CURRENT_AVG_STRING);
		}		
		return ret;
	}
	
	private String getCurrentNowRaw() {
		String ret = null;
		if (_bundleMap!=null){
			ret = _bundleMap.get(CURRENT_NOW_STRING);
		}
		return ret;
	}

	@Override
	public final short getScale(){
		if (_scale==UNKNOWN){
			setScaleFromString(getScaleRaw());	
		}
		return _scale;
	}

	private void setScaleFromString(String scaleRaw) {
		if (scaleRaw==null){
			_scale = NULL;
		}else{
			try{
			    _scale = Short.valueOf(scaleRaw);	
			}catch(NumberFormatException e){
				// Unlike the other values, an unparseable scale falls back to 100 instead of the
				// missing marker.
				_scale = 100;
				notifySnapshotParseError("Error in scale parsing : "+scaleRaw);
			}
		}
	}
	
	private String getScaleRaw() {
		
		String ret = null;
		if (_bundleMap!=null){
			ret = _bundleMap.get(SCALE_STRING);
		}
		return ret;
	}

	
	/**
	 * Returns a new LocationCore on each call, built from the cached fields after they are parsed
	 * on first use.
	 */
	@Override
	public LocationCore getLocationCore() {		
		computeLocationCore();
		return new LocationCore(_latitudeE6,_longitudeE6,_accuracyE3);	
	}
	
	/**
	 * Parses the location only while latitude is still UNKNOWN; a missing entry marks just the
	 * latitude as NULL.
	 */
	private void computeLocationCore() {
		if (_latitudeE6==INTEGER_UNKNOWN){
			String locationString = getLocationString();
			
			if (locationString==null){
				_latitudeE6 = INTEGER_NULL;
			}else{
				setLocationFromString(locationString);
			}
		}		
	}

	@Override
	public void setLocationCore(LocationCore locationCore){
		// A null location marks only the latitude as missing; longitude and accuracy keep their
		// old values.
		if (locationCore!=null){
			_latitudeE6 = locationCore.getLatitudeE6();
			_longitudeE6 = locationCore.getLongitudeE6();
			_accuracyE3 = locationCore.getAccuracyE3();		    							    					
		}else{
			_latitudeE6 = INTEGER_NULL;
		}
	}
	
	/**
	 * Copies another snapshot's location, parsing it there first so its lazily read fields are
	 * filled.
	 */
	public void setLocationCore(SnapshotCore snap)
	{
		snap.computeLocationCore();
		int snapLatitudeE6 = snap._latitudeE6;
		// Only INTEGER_NULL counts as absent; any other latitude is copied together with its
		// longitude and accuracy.
		if (snapLatitudeE6 != INTEGER_NULL){
			_latitudeE6 = snapLatitudeE6;
			_longitudeE6 = snap._longitudeE6;
			_accuracyE3 = snap._accuracyE3;
		}else{
			_latitudeE6 = INTEGER_NULL;
		}
	}
	
	private void setLocationFromString(String locationString) {
		if (locationString==null){
			_latitudeE6 = INTEGER_NULL;
			_longitudeE6 = INTEGER_NULL;
			_accuracyE3 = INTEGER_NULL;
		}else{
			// Parsing the string is left to LocationCore.buildLocationCore; this method copies its
			// three fields.
			LocationCore temp = LocationCore.buildLocationCore(locationString);
			_latitudeE6 = temp.getLatitudeE6();
			_longitudeE6 = temp.getLongitudeE6();
			_accuracyE3 = temp.getAccuracyE3();
		}        					
	}
	
	private String getLocationString() {	
		
		String ret = null;
		if (_bundleMap!=null){
			ret = _bundleMap.get(LOCATION_STRING);
		}
		return ret;
	}

	@Override
	public final byte getStatus(){
		if (_status==UNKNOWN){
			String statusRaw = getStatusRaw();
			if (statusRaw==null){
				_status = NULL;
			}else{
				try{
					_status = Byte.valueOf(statusRaw);
				}catch(NumberFormatException e){
					_status = NULL;
					notifySnapshotParseError("Error in status parsing : "+statusRaw);
				}
			}
		}		
		return _status;
	}		
	private String getStatusRaw() {
		
		String ret = null;
		if (_bundleMap!=null){
			ret = _bundleMap.get(STATUS_STRING);
		}
		return ret;
	}

	public final byte getPlugged() {
		if (_plugged==UNKNOWN){
			String pluggedRaw = getPluggedRaw();
			if (pluggedRaw==null){
				_plugged = NULL;
			}else{
				try{
					_plugged = Byte.valueOf(pluggedRaw);
				}catch(NumberFormatException e){
					_plugged = NULL;
					notifySnapshotParseError("Error in plugged parsing : "+pluggedRaw);
				}
			}
		}
		return _plugged;
	}
	private String getPluggedRaw() {
		
		String ret = null;
		if (_bundleMap!=null){
			ret = _bundleMap.get(PLUGGED_STRING);
		}
		return ret;
	}
	
	/**
	 * Raw string lookup for any key; returns null when the key is absent or the map has been
	 * dropped.
	 */
	public final String get(String key) {
		String retVal = null;
		if (_bundleMap!=null){
			retVal = _bundleMap.get(key);
		}
		return retVal;
	}
	
	public final boolean hasDetail(String key) {
		boolean retVal;
		if (_bundleMap!=null){
			retVal = _bundleMap.containsKey(key);
		}else{
			retVal = false;
		}
		return retVal;
	}	
	
	/**
	 * Requires the map to exist, which is not the case after keepEssential or with a constructor
	 * that creates none.
	 */
	public final Set<String>  keySet() {
		return _bundleMap.keySet();
	}		
	
	/**
	 * Only the level key clears the cached level and the verification, so the new raw level is
	 * parsed on the next getLevel. Other keys leave their cached values untouched. Requires the
	 * map.
	 */
	public final String put(String key, String value) {
	
		if (key.equals(LEVEL_STRING)){
			_level = UNKNOWN;
			_verified = NULL;
		}
		return _bundleMap.put(key, value);
	}	
	
	/**
	 * Writes a known value straight into its typed field without storing the raw string. The key
	 * must be a KNOWN_VALUES name, because nameToEnum returns null for others and switching on
	 * null throws NullPointerException. Level, plugged and status parse without a catch; scale and
	 * health have no case and change nothing; the rest reuse the catching setters.
	 */
	public final void putDirect(String key, String value) {
		
		KNOWN_VALUES enumValue = nameToEnum.get(key);
		
		switch (enumValue) {
			case level:
				_level=Short.valueOf(value);
				break;
			case plugged:
				_plugged=Byte.valueOf(value);
				break;
			case status:
				_status=Byte.valueOf(value);
				break;
			case temperature:
				setTemperatureFromString(value);
				break;
			case voltage:
				setVoltageFromString(value);
				break;
			case current_avg:
				setCurrentAvgFromString(value);
				break;
			case current_now:
				setCurrentNowFromString(value);
				break;
			case location:
				setLocationFromString(value);
			default:
				break;
		}
	}
	
	// Maps battery status and plug type to a load state code.
	@Override
	public short getBatteryState(){
		byte plugged = getPlugged();
		short retState;
		// Full status wins over plug type; unplugged or unknown is DISCHARGING.
		if (getStatus()==BatteryManagerMock.BATTERY_STATUS_FULL){
			retState=LoadState.FULL;
		}else if (plugged==BatteryManagerMock.BATTERY_PLUGGED_WIRELESS){
			retState=LoadState.RELOADING_WIRELESS;
		}else{
			switch (plugged) {
			case BatteryManagerMock.BATTERY_UNPLUGGED:
				retState=LoadState.DISCHARGING;
				break;
			case BatteryManagerMock.BATTERY_PLUGGED_AC:
				retState=LoadState.RELOADING_AC;
				break;
			case BatteryManagerMock.BATTERY_PLUGGED_USB:
				retState=LoadState.RELOADING_USB;
				break;
			default:
				retState=LoadState.DISCHARGING;
				break;
			}			
		}
		return retState;
	}
	
	/**
	 * Reverse of getBatteryState. The full state and unknown codes map to USB, as full carries
	 * no plug type.
	 */
	public static byte getPluggedFromLoadState(short loadState){
		byte retVal;
		switch (loadState) {
			case LoadState.FULL:
				retVal = BatteryManagerMock.BATTERY_PLUGGED_USB;
				break;
			case LoadState.DISCHARGING:
				retVal = BatteryManagerMock.BATTERY_UNPLUGGED;
				break;
			case LoadState.RELOADING_USB:
				retVal = BatteryManagerMock.BATTERY_PLUGGED_USB;
				break;
			case LoadState.RELOADING_AC:
				retVal = BatteryManagerMock.BATTERY_PLUGGED_AC;
				break;
			case LoadState.RELOADING_WIRELESS:
				retVal = BatteryManagerMock.BATTERY_PLUGGED_WIRELESS;
				break;
			default:
				retVal = BatteryManagerMock.BATTERY_PLUGGED_USB;
				break;
		}
		return retVal;
	}
	
	/**
	 * Sets what getBatteryState reads back as loadState: the plug type and, for the full state,
	 * the full status.
	 */
	public final void setBatteryState(short loadState){
		_plugged = getPluggedFromLoadState(loadState);
		// Other states leave _status unchanged, so a status that is already full still makes
		// getBatteryState report FULL.
		if (loadState == LoadState.FULL){
			_status = BatteryManagerMock.BATTERY_STATUS_FULL;
		}
	}
	
	/**
	 * Forces each lazy value to be parsed from the map before the map is dropped; calling
	 * forgetRawDetails first would cache every value as missing. Afterwards put, keySet,
	 * exportCsvHeader and addVoidValues need a map again, while get returns null and hasDetail
	 * false.
	 */
	public final void keepEssential(){
		getLevel();
		getScale();
		getStatus();
		getPlugged();
		getVoltage();
		getTemperature();
		getLocationCore();
		getCurrentAvg();
		getCurrentNow();
		forgetRawDetails();
	}
	
	private final void forgetRawDetails() {		
		_bundleMap = null;
	}

	/**
	 * With a map, prints the raw strings so that nothing gets parsed or cached; without one,
	 * prints the cached values, e.g.
	 * {[id:3][date:1000][level:50][scale:100][plugged:1][status:2]}.
	 */
	@Override
	public final String toString(){
		String ret = "{";
		ret+="[id:"+_id+"]";
		ret+="[date:"+getCurrentTimeMillis();
		if (_bundleMap!=null){
			ret+="][level:"+getLevelRaw();
			ret+="][scale:"+getScaleRaw();
			ret+="][plugged:"+getPluggedRaw();
			ret+="][status:"+getStatusRaw();
			ret+="]}";
		}else{
			ret+="][level:"+getLevel();
			ret+="][scale:"+getScale();
			ret+="][plugged:"+getPlugged();
			ret+="][status:"+getStatus();
			ret+="]}";
		}
		return ret;
		
	}
	
	/**
	 * Fills each value this snapshot lacks from refSnapshot, parsing both sides first. Level,
	 * scale, status, plugged and voltage count as missing when negative; temperature and both
	 * currents only below SHORT_KNOWN, since they may be negative. A missing value is copied even
	 * when the reference lacks it too.
	 */
	public final void completeFromReference(SnapshotCore refSnapshot) {
		
		if (getScale()<0){
			setScale(refSnapshot.getScale());			
		}
		
		if (getLevel()<0){
			setLevel(refSnapshot.getLevel());
		}
		
		if (getStatus()<0){
			setStatus(refSnapshot.getStatus());
		}
		
		if (getPlugged()<0){
			setPlugged(refSnapshot.getPlugged());
		}
		
		if (getTemperature()<SHORT_KNOWN){
			setTemperature(refSnapshot.getTemperature());
		}
		
		if (getVoltage()<0){
			setVoltage(refSnapshot.getVoltage());
		}
		
		if (getCurrentAvg()<SHORT_KNOWN){
			setCurrentAvg(refSnapshot.getCurrentAvg());
		}
		
		if (getCurrentNow()<SHORT_KNOWN){
			setCurrentNow(refSnapshot.getCurrentNow());
		}
		
		// Parsed first, like the values above. Latitude stands for the whole location here.
		computeLocationCore();
		if (_latitudeE6 < INTEGER_KNOWN){
			setLocationCore(refSnapshot);
		}
	}
	
	/**
	 * Computed once and cached, using the same thresholds as completeFromReference; location is
	 * not checked. A put with the level key and setDetails reset the result, but the typed setters
	 * and completeFromReference do not.
	 */
	public final boolean isVerified(){
		if (_verified==NULL){
			_verified = asByte(
					(getLevel()  >=0)&&
					(getScale()  >=0)&&
					(getStatus() >=0)&&
					(getPlugged()  >=0)&&						
					(getTemperature()>=SHORT_KNOWN)&&
					(getVoltage()  >=0)&&
					(getCurrentAvg()>=SHORT_KNOWN)&&
                    (getCurrentNow() >= SHORT_KNOWN));
		}
		return asBoolean(_verified) ;
	}
	
	private static boolean asBoolean(byte value) {
		return value==TRUE;
	}	
	
	private static byte asByte(boolean value) {
		return value?TRUE:FALSE;
	}	
	
	/**
	 * Swaps in newMap and clears the cached level, scale, status, plugged, location and verified
	 * values so they are re-read from it.
	 */
	public final void setDetails(TreeMap<String, String> newMap) {
		// Temperature, voltage and both currents are not reset, so values parsed from the previous
		// map stay cached.
		_scale = UNKNOWN;
		_status = UNKNOWN;
		_level = UNKNOWN;
		_plugged = UNKNOWN;
		_latitudeE6 = INTEGER_UNKNOWN;
		_verified = NULL;
		_bundleMap = newMap;
	}
	
	public final void setLevel(short level){
		_level = level;
	}
	
	public final void setScale(short scale){
		_scale = scale;
	}
	
	public final void setPlugged(byte plugged){
		_plugged = plugged;
	}
	
	public final void setStatus(byte status){
		_status = status;
	}
	
	public final void setTemperature(short temperature){
		_temperature = temperature;
	}
	
	public final void setCurrentAvg(short current_avg){
		_currentAvg = current_avg;
	}
	
	public final void setCurrentNow(short current_now){
		_currentNow = current_now;
	}
	
	public final void setVoltage(short voltage){
		_voltage = voltage;
	}
	
	/**
	 * Seven fixed columns followed by every detail key in the map's sorted order, e.g. keys level
	 * and status end the line with "formatted elapsed time,level,status" and a newline. Requires
	 * the map.
	 */
	public String exportCsvHeader(){
		
		StringBuffer ret = new StringBuffer();
		
		ret.append("id");
		ret.append(",date");
		ret.append(",formatted date");
		ret.append(",up time");
		ret.append(",formatted up time");
		ret.append(",elapsed time");
		ret.append(",formatted elapsed time");
		
		Iterator<String> iterator = _bundleMap.keySet().iterator();
		while (iterator.hasNext()) {
			ret.append(","+iterator.next());			
		}
		ret.append("\n");
		
		return ret.toString();
	}
	
	/**
	 * Adds an empty string for each expected key that is absent or mapped to null, so keySet and
	 * exportCsvHeader then include every expected key. Requires the map.
	 */
	public final void addVoidValues(Set<String> expectedKeys) {
		Iterator<String> iterator = expectedKeys.iterator();
		while (iterator.hasNext()) {
			String key = iterator.next();
			if (_bundleMap.get(key)==null){
				_bundleMap.put(key, "");
			}			
		}		
	}
	
	public void setId(int id) {
		_id = id;
	}
}
