/*
 * Holds compile-time logging switches; each flag is true when GD_LOG_LEVEL is at or above that
 * flag's level.
 */
package com.belvinor.ui.widget;

public class Config {
	
	private final static int GD_LOG_LEVEL_NONE = 0;
	private final static int GD_LOG_LEVEL_ERROR = 1;
	private final static int GD_LOG_LEVEL_WARNING = 2;
	private final static int GD_LOG_LEVEL_INFO = 3;
 
	/**
	 * At level NONE all three flags are false.
	 */
	private final static int GD_LOG_LEVEL = GD_LOG_LEVEL_NONE;
 
    public static final boolean GD_ERROR_LOGS_ENABLED =
        GD_LOG_LEVEL >= GD_LOG_LEVEL_ERROR;
    public static final boolean GD_WARNING_LOGS_ENABLED =
        GD_LOG_LEVEL >= GD_LOG_LEVEL_WARNING;
    public static final boolean GD_INFO_LOGS_ENABLED =
        GD_LOG_LEVEL >= GD_LOG_LEVEL_INFO;
	
    private Config() {
 
    }
}
