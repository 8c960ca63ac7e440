/*
 * Parcelable endpoint for one-way results. Writing it to a parcel sends a binder, created on first
 * write, whose incoming calls reach onReceiveResult, posted to handler when one exists or run on
 * the binder thread. The parcel constructor rebuilds a receiver around the binder it reads back.
 */
package resultreceiver;

import android.os.Bundle;
import android.os.Handler;
import android.os.Parcel;
import android.os.Parcelable;

public class ResultReceiver implements Parcelable {

    public static final Creator<ResultReceiver> CREATOR = new Creator<ResultReceiver>() {
        @Override
        public ResultReceiver createFromParcel(Parcel in) {
            return new ResultReceiver(in);
        }

        @Override
        public ResultReceiver[] newArray(int size) {
            return new ResultReceiver[size];
        }
    };

    final Handler handler;

    final boolean local;

    IResultReceiver receiver;

    /**
     * Unparcelled copies have no handler and are not local; receiver comes from asInterface, so
     * same-process reads get the original stub.
     */
    ResultReceiver(Parcel receiverParcel) {
        this.local = false;
        this.handler = null;
        this.receiver = IResultReceiver.IResultReceiverStub.asInterface(receiverParcel.readStrongBinder());
    }

    protected void onReceiveResult(int resultCode, Bundle resultData) {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Synchronized so concurrent writes create at most one binder and every parcel carries the
        // same one.
        synchronized (this) {
            if (receiver == null) {
                receiver = new ResultReceiverBinder();
            }
            out.writeStrongBinder(receiver.asBinder());
        }
    }

    class ReceiveRunnable implements Runnable {
        final int resultCode;

        final Bundle resultData;

        ReceiveRunnable(int resultCode, Bundle resultData) {
            this.resultCode = resultCode;
            this.resultData = resultData;
        }

        @Override
        public void run() {
            onReceiveResult(resultCode, resultData);
        }
    }

    class ResultReceiverBinder extends IResultReceiver.IResultReceiverStub {
        @Override
        public void onReceiveResult(int resultCode, Bundle resultData) {
            // Without a handler the result runs on whichever thread delivered the transaction.
            if (handler != null) {
                handler.post(new ReceiveRunnable(resultCode, resultData));
            } else {
                ResultReceiver.this.onReceiveResult(resultCode, resultData);
            }
        }
    }
}
