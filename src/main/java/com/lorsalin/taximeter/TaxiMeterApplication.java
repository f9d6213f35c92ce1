/*
 * Holds state for the whole process: whether a trip is started and when, an SOS flag, and the
 * broadcast alarms the rest of the app schedules. Each alarm is a broadcast PendingIntent keyed by
 * its action and a fixed request code (9001 time limit, 9002 text switcher, 9003 image switcher,
 * 9004 applyextra, 9005 applynormal), and each cancel method rebuilds the same pair so
 * AlarmManager can find it. onCreate loads preference defaults and registers the application as an
 * accelerometer listener. Two strong readings in a row then send the SOS broadcast, at most once
 * until setSosTriggered(false) is called.
 */
package com.lorsalin.taximeter;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.util.Log;

import base.app.BaseApplication;

import java.util.Calendar;

public class TaxiMeterApplication extends BaseApplication implements SensorEventListener {

    /** Signature permission (declared in the manifest) that the runtime receivers require of senders. */
    public static final String OWN_BROADCAST = "com.grock.taximeter.permission.OWN_BROADCAST";
    
    private SensorManager sensorManager;
    private Sensor accelerometer;
    
    private SharedPreferences prefs;

    
    // If the app open and start
    private boolean started;
    
    // For Shake event
    private float currentX, currentY, currentZ, lastX, lastY, lastZ;
    private float shakeForce;
    /**
     * Smallest shakeForce that counts as a shake; onCreate picks it from the device model.
     */
    private int shakeThreshold;
    private long lastSensorTime;
    /**
     * Counts consecutive readings above the threshold; any weaker reading resets it to 0.
     */
    private int shakeCount = 0;
    
    private long startTime;
    
    /**
     * Set after an SOS broadcast so that later shakes send nothing more; only setSosTriggered and
     * onCreate clear it.
     */
    private boolean sosTriggered;
    
    /**
     * AlarmManager.cancel removes alarms whose PendingIntent has the same request code and an
     * intent with the same action; the ID extra plays no part in that match. FLAG_CANCEL_CURRENT
     * also cancels any existing PendingIntent with that key.
     */
    private void cancelAlarm(String action, int RequestId) {
        Bundle bundle = new Bundle();
        Intent i = new Intent(action);
        bundle.putInt("ID", RequestId);
        i.putExtras(bundle);
        PendingIntent sender  = PendingIntent.getBroadcast(getApplicationContext(), RequestId, 
                i, PendingIntent.FLAG_CANCEL_CURRENT);
        AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        am.cancel(sender);
        Log.i("HHHH", action+" Alarm Cancel....");
    }
    
    /**
     * Broadcasts action at wall-clock time timebase, waking the device, and with repeat it recurs
     * every interval ms. Flags 0 reuse a matching existing PendingIntent, so registering the same
     * action and request code again replaces the earlier alarm instead of adding a second one.
     */
    private void registerAlarm(String action, int RequestId, boolean repeat, long timebase, long interval) {
        Bundle bundle = new Bundle();
        Intent i = new Intent(action);
        bundle.putInt("ID", RequestId);
        i.putExtras(bundle);
        PendingIntent sender = PendingIntent.getBroadcast(getApplicationContext(), RequestId, i, 0);
        AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        
        if(repeat) {
            am.setRepeating(AlarmManager.RTC_WAKEUP, timebase, interval, sender);
        } else{
            am.set(AlarmManager.RTC_WAKEUP, timebase, sender);
        }
        Log.i("HHHH", action+" Alarm Register....");
    }
    
    /**
     * Cancels the time-limit alarm (TESTALARM, request code 9001) that scheduleTimeLimit sets.
     */
    public void cancelTimeLimit() {
        cancelAlarm("TESTALARM", 9001);        
    }

    public void cancelApplyAlarms() {
        cancelAlarm("com.grock.taximeter.applyextra", 9004);
        cancelAlarm("com.grock.taximeter.applynormal", 9005);
    }

    public void cancelImageSwitcher() {
        cancelAlarm("com.grock.taximeter.imageswicher", 9003);
    }
    
    public void cancelTextSwitcher() {
        cancelAlarm("com.grock.taximeter.textswicher", 9002);
    }
    
    public boolean isStarted() {
        return started;
    }
    
    public void recordStartTime() {
        startTime = System.currentTimeMillis();
    }
    
    /**
     * The preference is a number of seconds after startTime. For example, "600" makes the alarm
     * due at startTime + 600000 ms. A value that is not a number throws NumberFormatException, and
     * "0" (No limit) schedules no alarm.
     */
    public void scheduleTimeLimit() {
        if(!started)
            return;
        long timeoutInterval = Long.parseLong(prefs.getString("time_limite_preferences", "0"));
        if(timeoutInterval > 0) {
            long timeout = startTime + (timeoutInterval * 1000);
            registerAlarm("TESTALARM", 9001, false, timeout, 0L);    
        }
        Log.i("HHHH", "App Start Time : "+startTime+"  Time limite : "+(timeoutInterval * 1000));
    }
    
    /**
     * Schedules two broadcasts that repeat daily. applyextra first fires at the start of the next
     * day, with hour, minute and millisecond set to zero. applynormal fires at 04:00, today if the
     * hour is still below 4 and otherwise tomorrow, so 03:15 gives today's 04:00 and 04:10 gives
     * tomorrow's.
     */
    public void scheduleDailyAlarms() {

        // Applying shift alarms
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, 1);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.MILLISECOND, 0);
        long shiftStartTime = c.getTimeInMillis();
        registerAlarm("com.grock.taximeter.applyextra", 9004, true, shiftStartTime, AlarmManager.INTERVAL_DAY);
        
        c = Calendar.getInstance();
        
        int hour = c.get(Calendar.HOUR_OF_DAY);
        if(hour >= 4)
            c.add(Calendar.DAY_OF_MONTH, 1);
        
        c.set(Calendar.HOUR_OF_DAY, 4);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.MILLISECOND, 0);
        shiftStartTime = c.getTimeInMillis();
        registerAlarm("com.grock.taximeter.applynormal", 9005, true, shiftStartTime, AlarmManager.INTERVAL_DAY);
    }
    
    /**
     * Repeats the image switcher broadcast every 100 ms starting now, until cancelImageSwitcher
     * stops it.
     */
    public void scheduleImageSwitcher() {
        long timebase = Calendar.getInstance().getTimeInMillis();
        registerAlarm("com.grock.taximeter.imageswicher", 9003, true, timebase, 100L);
    }
    
    public void setSosTriggered(boolean triggered) {
        sosTriggered = triggered;
    }
    
   
    
    /**
     * Sets the started flag that scheduleTimeLimit requires and resets startTime, so the time
     * limit counts from the latest call to start or recordStartTime.
     */
    public synchronized void start(boolean on) {
        startTime = System.currentTimeMillis();
        started = on;
    }
    
    /**
     * Repeats the text switcher broadcast every 5000 ms starting now, until cancelTextSwitcher
     * stops it.
     */
    public void scheduleTextSwitcher() {
        long timebase = Calendar.getInstance().getTimeInMillis();
        registerAlarm("com.grock.taximeter.textswicher", 9002, true, timebase, 1000 * 5L);
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
        
    }

    /**
     * Clears started and sosTriggered, loads prefs, and registers for the accelerometer at game
     * rate if the device has one. That listener stays registered until onTerminate.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        
        // Only keys that have never been set get their XML defaults. Values the user has saved are
        // kept. readAgain is true after the first file: with false, the shared "defaults set" flag
        // that the first call writes would skip every later file.
        PreferenceManager.setDefaultValues(this, R.xml.preferences, false);
        PreferenceManager.setDefaultValues(this, R.xml.lock_preferences, true);
        PreferenceManager.setDefaultValues(this, R.xml.mail_preferences, true);
        PreferenceManager.setDefaultValues(this, R.xml.sms_preferences, true);
        PreferenceManager.setDefaultValues(this, R.xml.sos_preferences, true);
        
        started = false;
        sosTriggered = false;
        
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        
        // For Accelerometer
        sensorManager = (SensorManager)getSystemService(SENSOR_SERVICE);
        accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        if(accelerometer != null)
            sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_GAME);
        
        // Models whose name contains Nexus use 1000, those containing SHW use 800, and all others
        // use 500.
        String device = Build.MODEL;
        if(device.contains("Nexus"))
            shakeThreshold = 1000;
        else if(device.contains("SHW"))
            shakeThreshold = 800;
        else
            shakeThreshold = 500;
        
        Typeface.createFromAsset(getAssets(), "fonts/DS-DIGI.TTF");
    }
    
    /**
     * Takes at most one reading per 100 ms. The force is the change in the summed x + y + z
     * acceleration, divided by the elapsed ms and multiplied by 10000. For example, a sum moving
     * from 9.8 to 15.8 over 120 ms gives 6 / 120 × 10000 = 500, which does not exceed the default
     * 500. On the first reading lastSensorTime is 0, so the divisor is the whole epoch time and
     * the force is near zero.
     */
    @Override
    public void onSensorChanged(SensorEvent event) {
        if(event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            long currentTime = System.currentTimeMillis();
            long timeDiff = currentTime - lastSensorTime;
            if(timeDiff > 100) {
                lastSensorTime = currentTime;
                currentX = event.values[0];
                currentY = event.values[1];
                currentZ = event.values[2];
                shakeForce = Math.abs(currentX + currentY + currentZ - lastX - lastY - lastZ) / timeDiff * 10000;
                
                if(shakeForce > shakeThreshold) {
                    shakeCount++;
                    // The SOS fires only on exactly the second strong reading in a row. If the
                    // preference is off or an SOS was already sent, shakeCount is not reset here
                    // and climbs past 2, so nothing fires until a weak reading resets it.
                    if(shakeCount == 2) {
                        boolean sosPreference 
                        = prefs.getBoolean("sos_shaking_preference", false);
                        Log.i("HHHH", "shke event ......."+shakeCount);
                        if(sosPreference && (!sosTriggered)) {
                            Vibrator v = (Vibrator)getSystemService(Context.VIBRATOR_SERVICE);
                            v.vibrate(500);
                            sendBroadcast(new Intent("com.grock.taximeter.SOS"));
                            sosTriggered = true;
                            shakeCount = 0;
                        }        
                    }
                } else {
                    shakeCount = 0;
                }
                
                // Saved only for readings that were taken, so the next force is measured against
                // the last reading taken, not the last event received.
                lastX = event.values[0];
                lastY = event.values[1];
                lastZ = event.values[2];
            }
        }
    }
    
    @Override
    public void onTerminate() {
        super.onTerminate();
        if(sensorManager != null) 
            sensorManager.unregisterListener(this);
    }
    
}
