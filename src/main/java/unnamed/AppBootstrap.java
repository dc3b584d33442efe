package unnamed;

import android.content.Context;

import com.module.basis.util.net.NetworkConnectChangedReceiver;
import android.app.Application;

/**
 * Start-up work done once the Application is created: the UI helper and the network receiver.
 */
public class AppBootstrap {
    /**
     * Created eagerly, so there is one instance per process.
     */
    private static final AppBootstrap INSTANCE = new AppBootstrap();

    public static AppBootstrap getInstance() {
        return INSTANCE;
    }

    public void init(Context context, Application application) {
        // AppHelper keeps only the application context, not the one passed in.
        AppHelper.init(context);
        NetworkConnectChangedReceiver.register(context);
    }
}
