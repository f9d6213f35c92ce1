package base.app;

import android.app.Application;

/**
 * Base of the application class; TaxiMeterApplication builds on it.
 */
public class BaseApplication extends Application {
}
