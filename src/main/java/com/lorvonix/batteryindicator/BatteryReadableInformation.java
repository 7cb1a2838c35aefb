/*
 * Turns the extras of a battery-status Intent into a percentage, localized status, plug and health
 * strings, and temperature and voltage text. Every getter reads the Intent in mIntent, so one must
 * come from the two-argument constructor or setIntent before any getter runs. Intent voltages
 * below 300 fall back to a sysfs file. The chosen path and a failure flag are static, so all
 * instances share them and they persist between calls.
 */
package com.lorvonix.batteryindicator;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.BatteryManager;
import android.preference.PreferenceManager;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

public class BatteryReadableInformation
{
	private Context mContext;
	private Intent mIntent;
	
	/**
	 * Stays empty until getVoltage gets a usable value from one of the two files;
	 * getVoltageOnDemandFromFile does nothing while it is empty.
	 */
	private static String mVoltageFile = "";
	/**
	 * Once set and not reset by getVoltage, neither voltage method reads a file again.
	 */
	private static boolean mVoltageHackFailed = false;
	
	public BatteryReadableInformation(Context context) 
	{ 
		mContext = context;
		mIntent = null;
	}	

	public BatteryReadableInformation(Context context, Intent intent) 
	{ 
		mContext = context;
		mIntent = intent; 
	}
	
	public void setIntent(Intent i) { mIntent = i; }
	
	public int getLevel() 
	{
		// Integer division, e.g. level 50 of scale 200 gives 25; a missing extra or a non-positive
		// scale leaves -1.
		int level = -1;
		int rawlevel = mIntent.getIntExtra("level", -1);
		int scale = mIntent.getIntExtra("scale", -1);
		
		if (rawlevel >= 0 && scale > 0) 
		{
			level = (rawlevel * 100) / scale;
		}
		
		return level;
	}
	
	public int getStatusId()
	{
		int ret;
		
		ret = mIntent.getIntExtra("status", -1);
		// Not-charging is reported as discharging, the same way getStatus gives both one string.
		if (ret == BatteryManager.BATTERY_STATUS_NOT_CHARGING)
			ret = BatteryManager.BATTERY_STATUS_DISCHARGING;
		
		return ret;
	}
	
	public String getStatus()
	{
		int status = mIntent.getIntExtra("status", -1);
		String statusReadable;
		
		switch (status)
		{
			case BatteryManager.BATTERY_STATUS_CHARGING:
				statusReadable = mContext.getString(R.string.bat_status_charging);
				break;
			case BatteryManager.BATTERY_STATUS_DISCHARGING:
			case BatteryManager.BATTERY_STATUS_NOT_CHARGING:
				statusReadable = mContext.getString(R.string.bat_status_discharging);
				break;
			case BatteryManager.BATTERY_STATUS_FULL:
				statusReadable = mContext.getString(R.string.bat_status_full);
				break;
			case BatteryManager.BATTERY_STATUS_UNKNOWN:
			default:
				statusReadable = mContext.getString(R.string.bat_status_unknown);
				break;
		}
		
		return statusReadable;
	}
	
	public String getStatusEx()
	{
		int plugged = mIntent.getIntExtra("plugged", -1);
		String statusReadableEx = getStatus();
		
		switch (plugged)
		{
			case BatteryManager.BATTERY_PLUGGED_AC:
				statusReadableEx +=  " (" + mContext.getString(R.string.bat_plugged_ac) + ")";
				break;
			case BatteryManager.BATTERY_PLUGGED_USB:
				statusReadableEx +=  " (" + mContext.getString(R.string.bat_plugged_usb) + ")";
				break;
			default:
				break;
		}
		
		return statusReadableEx;
	}
	
	public boolean isPlugged()
	{
		return mIntent.getIntExtra("plugged", 0) > 0;
	}
	
	public String getPlugged()
	{
		int plugged = mIntent.getIntExtra("plugged", -1);
		String pluggedReadable;
		
		switch (plugged)
		{
			case BatteryManager.BATTERY_PLUGGED_AC:
				pluggedReadable = mContext.getString(R.string.bat_plugged_ac);
				break;
			case BatteryManager.BATTERY_PLUGGED_USB:
				pluggedReadable = mContext.getString(R.string.bat_plugged_usb);
				break;
			default:
				pluggedReadable = mContext.getString(R.string.bat_unplugged);
				break;
		}
		
		return pluggedReadable;
	}
	
	public String getTemperature() 
	{
		int temp = mIntent.getIntExtra("temperature", -1);
		String temperatureReadable;
		
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(mContext);
		String temperatureUnits = sharedPref.getString("temperature_units", "C");
		if (temperatureUnits.equals("C"))
		{
			// The extra is in tenths of a degree Celsius, so 315 gives "31.5 °C".
			temperatureReadable = (temp / 10.0) + " \u00b0C";
		}
		else
		{
			// Any preference value other than "C" gives Fahrenheit: 315 * 9 / 5.0 = 567.0, rounded
			// and divided by ten gives 56.7, and adding 32 gives "88.7 °F".
			double fahrenheit = ((temp * 9) / 5.0);
			temperatureReadable = ((Math.round(fahrenheit) / 10.0) + 32.0) + " \u00b0F";
		}
		
		return temperatureReadable;
	}
	
	public String getVoltage()
	{
		int volt = mIntent.getIntExtra("voltage", -1);
		
		// ghetto fix for wrong voltage
		if (volt < 300 && !mVoltageHackFailed)
		{
			// batt_vol is tried first; if it fails, the flag is cleared and voltage_now is tried.
			// The file that works is remembered. If both fail, the flag stays set and later calls
			// return the Intent value without retrying.
			volt = getHackedVoltage(volt, "/sys/class/power_supply/battery/batt_vol");
			
			if (mVoltageHackFailed)
			{
				mVoltageHackFailed = false;
				volt = getHackedVoltage(volt, "/sys/class/power_supply/battery/voltage_now");				
								
				if (!mVoltageHackFailed)
					mVoltageFile = "/sys/class/power_supply/battery/voltage_now";
			}	
			else
			{
				mVoltageFile = "/sys/class/power_supply/battery/batt_vol";
			}
		}	
		
		return (volt / 1000.0) + " V";
	}
	
	public String getVoltageOnDemandFromFile(String proposedVoltage)
	{
		// Rereads the remembered file, e.g. 3900 becomes "3.9 V". Passing 0 as the fallback makes
		// a zero result mean nothing usable was read, and then the caller's text is returned.
		if (!mVoltageHackFailed && !mVoltageFile.equals(""))
		{
			int volt = getHackedVoltage(0, mVoltageFile);
			
			if (!(volt == 0)) //only if succesful
				proposedVoltage = (volt / 1000.0) + " V";
		}		
		return proposedVoltage;
	}
	
	/**
	 * Returns supposedVoltage unchanged and sets the flag if the file is missing or unreadable, or
	 * holds zero or less. Values above 300000 are divided by 1000, e.g. 4200000 becomes 4200, and
	 * are still rejected if the result is above 300000. The flag is never cleared here.
	 */
	private int getHackedVoltage(int supposedVoltage, String systemFile)
	{
		try (FileReader fReader = new FileReader(systemFile);
			BufferedReader bReader = new BufferedReader(fReader))
		{
			int voltage = Integer.valueOf(bReader.readLine());

			if (voltage <= 0)
			{
				mVoltageHackFailed = true;
			}	
			else
			{
				if (voltage > (300 * 1000 ))
				{
					voltage = (voltage / 1000);
					
					if (voltage > (300 * 1000))
					{
						mVoltageHackFailed = true;
					}	
					else
					{
						supposedVoltage = voltage;
					}	
				}
				else
				{
					supposedVoltage = voltage;
				}		
			}	
		} 
		catch (FileNotFoundException fnfex) 
		{
			mVoltageHackFailed = true;
		} 
		catch (IOException ioex) 
		{
			mVoltageHackFailed = true;
		}		
		
		return supposedVoltage;
	}
	
	public String getHealth()
	{
		int health = mIntent.getIntExtra("health", -1);
		String healthReadable;
		
		switch (health)
		{
			case BatteryManager.BATTERY_HEALTH_GOOD:
				healthReadable = mContext.getString(R.string.bat_health_good);
				break;
			case BatteryManager.BATTERY_HEALTH_OVERHEAT:
				healthReadable = mContext.getString(R.string.bat_health_overheat);
				break;
			case BatteryManager.BATTERY_HEALTH_DEAD:
				healthReadable = mContext.getString(R.string.bat_health_dead);
				break;
			case BatteryManager.BATTERY_HEALTH_OVER_VOLTAGE:
				healthReadable = mContext.getString(R.string.bat_health_over_voltage);
				break;
			case BatteryManager.BATTERY_HEALTH_UNSPECIFIED_FAILURE:
				healthReadable = mContext.getString(R.string.bat_health_unspecified_failure);
				break;
			case BatteryManager.BATTERY_HEALTH_UNKNOWN:
			default:
				healthReadable = mContext.getString(R.string.bat_health_unknown);
				break;
		}
		
		return healthReadable;
	}
	
	public String getTechnology()
	{
		// Null when the Intent lacks the extra.
		return mIntent.getStringExtra("technology");
	}
}
