/*
 * Callbacks that DreamServiceBase forwards its dream start and stop, key, configuration and detach
 * events to.
 */
package app.dream;

import android.content.res.Configuration;
import android.view.KeyEvent;

public interface DreamEventListener
{
	void onDreamStopped();
	void onDreamStarted();
	boolean dispatchKeyEvent(KeyEvent event);
	void onConfigurationChanged(Configuration newConfig);
	void onDetachedFromWindow();
}
