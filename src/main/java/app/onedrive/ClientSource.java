/*
 * The emitter callback for an Rx observable. Each call starts a OneDrive login on the host's
 * activity. On success the SDK callback emits the built client once and then completes. On failure
 * it passes the ClientException on as an error, so every subscription runs its own login.
 */
package app.onedrive;

import android.content.Context;

import com.onedrive.sdk.concurrency.ICallback;
import com.onedrive.sdk.core.ClientException;
import com.onedrive.sdk.extensions.IOneDriveClient;
import com.onedrive.sdk.extensions.OneDriveClient;

import app.photo2.PermissionActivityHost;
import rx.Emitter;
import rx.functions.Action1;

/**
 * Signs in to OneDrive from the current activity and emits the client.
 */
class ClientSource implements Action1<Emitter<IOneDriveClient>> {
    private final Context context;
    private final PermissionActivityHost host;

    ClientSource(Context context, PermissionActivityHost host) {
        this.context = context;
        this.host = host;
    }

    @Override
    public void call(Emitter<IOneDriveClient> emitter) {
        // The activity is taken from the host when the call runs, not when this source is
        // constructed.
        new OneDriveClient.Builder().loginAndBuildClient(host.getActivity(), new ICallback<IOneDriveClient>() {
            @Override
            public void success(IOneDriveClient client) {
                emitter.onNext(client);
                emitter.onCompleted();
            }

            @Override
            public void failure(ClientException ex) {
                emitter.onError(ex);
            }
        });
    }
}
