package com.garmin.android.apps.gtu.domain;

/**
 * The FeatureSets class is in charge of handling all the features
 * related to the user and/or device, and the Server.
 * 
 */
public class FeatureSets {
    /**
     * Variables representing all the features.
     */
    private boolean mIsSMSAlertSupported = false;
    private boolean mIsContinuousTrackingSupported = false;
    private boolean mIsGeoFencesSupported = false;
    private boolean mIsTrackHistorySupported = false;
    private boolean mIsSpeedAlertSupported = false;
    private boolean mIsScheduledQuerySupported = false;
    private boolean mIsPowerAlertSupported = false;
    private boolean mIsAGPSSupported = false;
    private boolean mIsLocationSharingSupported = false;
    
    /**
     * Variables that determine the maximum value of a feature.
     */
    private int mSMSMessageLimit;
    private int mCTSessionTimeLimit;    // Continuous Tracking
    private int mCTMonthlyUsageLimit;   // Continuous Tracking
    private int mMaxGeoFences;
    private int mMaxGeoFencePoints;
    private int mTrackHistoryLength;
    private int mTrackHistoryMaxPoints;
    private int mMaxSpeedAlerts;
    private int mMaxSchedules;
    
    /**
     * Variables that determine if a feature is available.
     */
    private boolean mIsCustomLowBatteryAlertAvailable;
    private boolean mIsCustomCriticalLowBatteryAlertAvailable;
    private boolean mIsPowerOffAlertAvailable;
    private boolean mIsLostExternalPowerAlertAvailable;
    private boolean mIsGPSReceptionAlertsAvailable;
    private boolean mIsAGPSAvailable;
    
    /**
     * Variables that determine email preferences
     */
    private int mEmailSessionLength;
    private boolean mIsEmailSessionAllowed;

    /**
     * Variables that determine social network preferences
     */
    private int mSocialNetworkSessionLength;
    private boolean mIsSocialNetworkSessionAllowed;

    /**
     * Variables that determine public device preferences
     */
    private boolean mIsPubDeviceSessionAllowed;

    /**
     * Gets if the SMS Alert feature is supported.
     * @return true if the SMS Alert feature is supported.
     */
    public boolean isSMSAlertFeatureSupported() {
        return mIsSMSAlertSupported;
    }
    
    /**
     * Sets if the SMS Alert feature is supported.
     * @param flag true if feature is supported.
     */
    public void setSMSAlertFeatureSupported(boolean flag) {
        mIsSMSAlertSupported = flag;
    }
    
    /**
     * Gets if the Continuous Tracking feature is supported.
     * @return true if the Continuous Tracking feature is supported.
     */
    public boolean isContinuousTrackingFeatureSupported() {
        return mIsContinuousTrackingSupported;
    }
    
    /**
     * Sets if the Continuous Tracking feature is supported.
     * @param flag true if feature is supported.
     */
    public void setContinuousTrackingFeatureSupported(boolean flag) {
        mIsContinuousTrackingSupported = flag;
    }
    
    /**
     * Gets if the Geo-fence feature is supported.
     * @return true if the Geo-fence feature is supported.
     */
    public boolean isGeoFenceFeatureSupported() {
        return mIsGeoFencesSupported;
    }
    
    /**
     * Sets if the Geo-fence feature is supported.
     * @param flag true if feature is supported.
     */
    public void setGeoFenceFeatureSupported(boolean flag) {
        mIsGeoFencesSupported = flag;
    }
    
    /**
     * Gets if the Track History feature is supported.
     * @return true if the Track History feature is supported.
     */
    public boolean isTrackHistoryFeatureSupported() {
        return mIsTrackHistorySupported;
    }
    
    /**
     * Sets if the Track History feature is supported.
     * @param flag true if feature is supported.
     */
    public void setTrackHistoryFeatureSupported(boolean flag) {
        mIsTrackHistorySupported = flag;
    }
    
    /**
     * Gets if the Speed Alert feature is supported.
     * @return true if the Speed Alert feature is supported.
     */
    public boolean isSpeedAlertFeatureSupported() {
        return mIsSpeedAlertSupported;
    }
    
    /**
     * Sets if the Speed Alert feature is supported.
     * @param flag true if feature is supported.
     */
    public void setSpeedAlertFeatureSupported(boolean flag) {
        mIsSpeedAlertSupported = flag;
    }
    
    /**
     * Gets if the Scheduled Query feature is supported.
     * @return true if the Scheduled Query feature is supported.
     */
    public boolean isScheduledQueryFeatureSupported() {
        return mIsScheduledQuerySupported;
    }
    
    /**
     * Sets if the Scheduled Query  feature is supported.
     * @param flag true if feature is supported.
     */
    public void setScheduledQueryFeatureSupported(boolean flag) {
        mIsScheduledQuerySupported = flag;
    }
    
    /**
     * Gets if the Power Alert Alert feature is supported.
     * @return true if the Power Alert feature is supported.
     */
    public boolean isPowerAlertFeatureSupported() {
        return mIsPowerAlertSupported;
    }
    
    /**
     * Sets if the Power Alert feature is supported.
     * @param flag true if feature is supported.
     */
    public void setPowerAlertFeatureSupported(boolean flag) {
        mIsPowerAlertSupported = flag;
    }
    
    /**
     * Gets if the AGPS feature is supported.
     * @return true if the AGPS feature is supported.
     */
    public boolean isAGPSFeatureSupported() {
        return mIsAGPSSupported;
    }
    
    /**
     * Sets if the AGPS feature is supported.
     * @param flag true if feature is supported.
     */
    public void setAGPSFeatureSupported(boolean flag) {
        mIsAGPSSupported = flag;
    }
    
    /**
     * Gets if the Location Sharing feature is supported.
     * @return true if the Location Sharing feature is supported.
     */
    public boolean isLocationSharingFeatureSupported() {
        return mIsLocationSharingSupported;
    }
    
    /**
     * Sets if the Location Sharing feature is supported.
     * @param flag true if feature is supported.
     */
    public void setLocationSharingFeatureSupported(boolean flag) {
        mIsLocationSharingSupported = flag;
    }
    
	/**
	 * Sets the SMS Message Limit.
	 * @param smsMsgLimit the maximum number of SMS messages.
	 */
	public void setSMSMessageLimit(String smsMsgLimit) {
	    // Integer.parseInt throws NumberFormatException for null, empty text, spaces, decimals or
	    // anything outside int range. The catch keeps the previous value, so bad input never
	    // resets the limit to 0. For example, "25" stores 25, but " 25" or "25.0" leaves the old
	    // value.
	    try {
	        mSMSMessageLimit = Integer.parseInt(smsMsgLimit);
	    } catch (NumberFormatException e) {
	        e.printStackTrace();
	    }
	}
	
	/**
	 * Gets the SMS Message Limit.
	 * @return the maximum number of SMS messages.
	 */
	public int getSMSMessageLimit() {
	    return mSMSMessageLimit;
	}
	
	/**
	 * Gets if the SMS message limit is supported.
	 * @return true if the SMS limit is supported.
	 */
	public boolean isSMSMessageLimitSupported() {
	    // Only exactly 0 means unsupported. Negative values still count as supported, and setting
	    // "0" turns the limit off.
	    return (mSMSMessageLimit != 0);
	}
	
	/**
	 * Sets the Continuous Tracking Session Time Limit.
	 * @param ctSessionTimeLimit the maximum time of the
	 * continuous tracking session.
	 */
	public void setCTSessionTimeLimit(String ctSessionTimeLimit) {
	    try {
	        // Uses the same parse rule as setSMSMessageLimit: unparsable text keeps the current
	        // value.
	        mCTSessionTimeLimit = Integer.parseInt(ctSessionTimeLimit);
	    } catch (NumberFormatException e) {
	        e.printStackTrace();
	    }
	}
	
	/**
	 * Gets the Continuous Tracking Session Time Limit.
	 * @return the maximum time of the continuous tracking session.
	 */
	public int getCTSessionTimeLimit() {
	    return mCTSessionTimeLimit;
	}
	
	/**
	 * Determines if the Continuous Tracking Session Time Limit is
	 * available.
	 * @return true if the Continuous Tracking Session Time Limit is
	 * available.
	 */
	public boolean isCTSessionTimeLimitAvailable() {
	    // 0 is the default and means no session time limit was given.
	    return (mCTSessionTimeLimit != 0);
	}
	
	/**
     * Sets the Continuous Tracking Monthly Usage Limit.
     * @param ctMonthlyUsageLimit the maximum monthly time using
     * the Continuous Tracking feature.
     */
	public void setCTMonthlyUsageLimit(String ctMonthlyUsageLimit) {
	    try {
	        // Unparsable text keeps the current value, which is 0 until a valid number arrives.
	        mCTMonthlyUsageLimit = Integer.parseInt(ctMonthlyUsageLimit);
	    } catch (NumberFormatException e) {
	        e.printStackTrace();
	    }
	}
	
	/**
	 * Gets the Continuous Tracking Monthly Usage Limit.
	 * @return the maximum monthly time using the Continuous Tracking
	 * feature.
	 */
	public int getCTMonthlyUsageLimit() {
	    return mCTMonthlyUsageLimit;
	}
	
	/**
	 * Determines if the Continuous Tracking Monthly Usage Limit is
	 * available.
	 * @return true if the Continuous Tracking Monthly Usage Limit is
	 * available.
	 */
	public boolean isCTMonthlyUsageLimitAvailable() {
        // Only exactly 0 counts as unavailable.
        return (mCTMonthlyUsageLimit != 0);
    }
	
	/**
	 * Sets the maximum number of geo-fences allowed.
	 * @param maxGeoFence the maximum number of geo-fences.
	 */
	public void setMaxGeoFenceLimit(String maxGeoFence) {
	    try {
	        // Unparsable text keeps the current value.
	        mMaxGeoFences = Integer.parseInt(maxGeoFence);
	    } catch (NumberFormatException e) {
	        e.printStackTrace();
	    }
	}
	
	/**
	 * Gets the maximum number of geo-fences allowed.
	 * @return the maximum number of geo-fences.
	 */
	public int getMaxGeoFenceLimit() {
	    return mMaxGeoFences;
	}
	
	/**
	 * Determines if the maximum number of geo-fences allowed
     * is available.
     * @return true if the maximum number of geo-fences is
     * available.
	 */
	public boolean isMaxGeoFenceLimitAvailable() {
	    // 0 means no geo-fence limit was given. Any other value, negative ones included, counts as
	    // available.
	    return (mMaxGeoFences != 0);
	}
	
	/**
	 * Sets the maximum number of geo-fence points allowed.
	 * @param maxPoints the maximum number of geo-fence points.
	 */
	public void setMaxGeoFencePoints(String maxPoints) {
	    try {
            // Unparsable text keeps the current value.
            mMaxGeoFencePoints = Integer.parseInt(maxPoints);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
	}
	
	/**
     * Gets the maximum number of geo-fence points allowed.
     * @return the maximum number of geo-fence points.
     */
	public int getMaxGeoFencePoints() {
	    return mMaxGeoFencePoints;
	}
	
	/**
	 * Determines if the maximum number of geo-fence point allowed
	 * is available.
	 * @return true if it is available.
	 */
	public boolean isMaxGeoFencePointsAvailable() {
	    return (mMaxGeoFencePoints != 0);
	}
	
	/**
	 * Sets the track history configured length.
	 * @param trackHistoryLength the time length to display 
	 * of the track history.
	 */
	public void setTrackHistoryLength(String trackHistoryLength) {
	    try {
	        // Unparsable text keeps the current value.
	        mTrackHistoryLength = Integer.parseInt(trackHistoryLength);
	    } catch (NumberFormatException e) {
	        e.printStackTrace();
	    }
	}
	
	/**
	 * Gets the track history configured length.
	 * @return the time length to display of the track history.
	 */
	public int getTrackHistoryLength() {
	    return mTrackHistoryLength;
	}
	
	/**
     * Determines if the maximum length of the Track History,
     * tracking history is available.
     * @return true if it is available.
     */
	public boolean isTrackHistoryLengthAvailable() {
	    // Only exactly 0 counts as unavailable.
	    return (mTrackHistoryLength != 0);
	}
	
	/**
	 * Sets the maximum number of points to be displayed
	 * per hour.
	 * @param maxPoints the maximum number of points to
	 * display per hour.
	 */
	public void setTrackHistoryMaxPoints(String maxPoints) {
	    try {
            // Unparsable text keeps the current value.
            mTrackHistoryMaxPoints = Integer.parseInt(maxPoints);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
	}
	
	/**
     * Gets the maximum number of points to be displayed
     * per hour.
     * @return the maximum number of points to display 
     * per hour.
     */
	public int getTrackHistoryMaxPoints() {
	    return mTrackHistoryMaxPoints;
	}
	
	/**
     * Determines if the maximum number of points to
     * display per hour of the Track History is available.
     * @return true if it is available.
     */
	public boolean isTrackHistoryMaxPointsAvailable() {
	    return (mTrackHistoryMaxPoints != 0);
	}
	
	/**
	 * Sets the maximum Speed Alerts configured.
	 * @param maxAlerts the maximum number of Speed Alerts
	 * configured.
	 */
	public void setMaxSpeedAlerts(String maxAlerts) {
	    try {
            // Unparsable text keeps the current value.
            mMaxSpeedAlerts = Integer.parseInt(maxAlerts);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
	}
	
	/**
	 * Gets the maximum Speed Alerts configured.
	 * @return mMaxSpeedAlerts the maximum number of Speed Alerts
     * configured.
	 */
	public int getMaxSpeedAlerts() {
	    return mMaxSpeedAlerts;
	}
	
	/**
     * Determines the maximum number of Speed Alerts
     * available.
     * @return true if they are available.
     */
	public boolean isMaxSpeedAlertsAvailable() {
	    return (mMaxSpeedAlerts != 0);
	}
	
	/**
	 * Sets the maximum Scheduled Queries configured.
	 * @param maxSchedules the maximum number of Scheduled
	 * Queries configured.
	 */
	public void setMaxSchedules(String maxSchedules) {
	    try {
            // Unparsable text keeps the current value.
            mMaxSchedules = Integer.parseInt(maxSchedules);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
	}
	
	/**
	 * Gets the maximum Scheduled Queries configured.
	 * @return mMaxSchedules the maximum number of Scheduled
     * Queries configured.
	 */
	public int getMaxSchedules() {
	    return mMaxSchedules;
	}
	
	/**
     * Determines if the maximum number of Scheduled Queries
     * is available.
     * @return true if it is available.
     */
	public boolean isMaxSchedulesAvailable() {
	    return (mMaxSchedules != 0);
	}
	
	/**
	 * Availability flags start false and change only through these String setters.
	 */
	public void setCustomLowBatteryAlertAvailability(String alertAvailability) {
	    try {
	        // Boolean.parseBoolean never throws. It returns true only for "true" in any letter
	        // case, and false for null or any other text. So, unlike the int setters, unexpected
	        // input clears the flag: "yes" or "1" both store false.
	        mIsCustomLowBatteryAlertAvailable = Boolean.parseBoolean(alertAvailability);
	    } catch (Exception e) {
	        e.printStackTrace();
	    }
	}
	
	public boolean isCustomLowBatteryAlertAvailable() {
	    return mIsCustomLowBatteryAlertAvailable;
	}
	
	public void setCustomCriticalLowBatteryAlertAvailability(String alertAvailability) {
        try {
            // Anything but "true" in any case stores false.
            mIsCustomCriticalLowBatteryAlertAvailable = Boolean.parseBoolean(alertAvailability);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
	
	public boolean isCustomCriticalLowBatteryAlertAvailable() {
	    return mIsCustomCriticalLowBatteryAlertAvailable;
	}
	
	public void setPowerOffAlertAvailability(String alertAvailability) {
        try {
            // Anything but "true" in any case stores false.
            mIsPowerOffAlertAvailable = Boolean.parseBoolean(alertAvailability);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    public boolean isPowerOffAlertAvailable() {
        return mIsPowerOffAlertAvailable;
    }
	
	public void setLostExternalPowerAlertAvailability(String alertAvailability) {
        try {
            // Anything but "true" in any case stores false.
            mIsLostExternalPowerAlertAvailable = Boolean.parseBoolean(alertAvailability);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
	public boolean isLostExternalPowerAlertAvailable() {
        return mIsLostExternalPowerAlertAvailable;
    }
	
	public void setGPSReceptionAlertsAvailability(String alertAvailability) {
        try {
            // Anything but "true" in any case stores false.
            mIsGPSReceptionAlertsAvailable = Boolean.parseBoolean(alertAvailability);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
	
	public boolean isGPSReceptionAlertsAvailable() {
        return mIsGPSReceptionAlertsAvailable;
    }
	
	public void setAGPSAvailability(String alertAvailability) {
        try {
            // Anything but "true" in any case stores false.
            mIsAGPSAvailable = Boolean.parseBoolean(alertAvailability);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
	
	public boolean isAGPSAvailable() {
        return mIsAGPSAvailable;
    }
	
	public void setEmailSessionLength(String emailSessionLength) {
        try {
            // Unparsable text keeps the current value.
            mEmailSessionLength = Integer.parseInt(emailSessionLength);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }
    
    public int getEmailSessionLength() {
        return mEmailSessionLength;
    }
    
    public boolean isEmailSessionLengthAvailable() {
        // 0 means no email session length was given.
        return (mEmailSessionLength != 0);
    }
    
    public void setEmailSessionAvailability(String available) {
        try {
            // Anything but "true" in any case stores false.
            mIsEmailSessionAllowed = Boolean.parseBoolean(available);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
	
	public boolean isEmailSessionAllowed() {
        return mIsEmailSessionAllowed;
    }
	
	public void setSocialNetworkSessionLength(String socialNetworkSessionLength) {
        try {
            // Unparsable text keeps the current value.
            mSocialNetworkSessionLength = Integer.parseInt(socialNetworkSessionLength);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }
    
    public int getSocialNetworkSessionLength() {
        return mSocialNetworkSessionLength;
    }
    
    public boolean isSocialNetworkSessionLengthAvailable() {
        // 0 means no social network session length was given.
        return (mSocialNetworkSessionLength != 0);
    }
    
    public void setSocialNetworkSessionAvailability(String available) {
        try {
            // Anything but "true" in any case stores false.
            mIsSocialNetworkSessionAllowed = Boolean.parseBoolean(available);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
	
	public boolean isSocialNetworkSessionAllowed() {
        return mIsSocialNetworkSessionAllowed;
    }
	
	public void setPubDeviceSessionAvailability(String available) {
        try {
            // Anything but "true" in any case stores false.
            mIsPubDeviceSessionAllowed = Boolean.parseBoolean(available);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    public boolean isPubDeviceSessionAllowed() {
        return mIsPubDeviceSessionAllowed;
    }
	
}
