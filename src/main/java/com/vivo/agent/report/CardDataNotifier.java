/*
 * Carries card-data change notifications across a Binder boundary. CardDataChangeListener is the
 * receiving stub that a subclass implements, while asInterface wraps a remote binder in Proxy,
 * which marshals the card into a Parcel and sends transaction 1. Both sides use the same
 * descriptor string, and a process-wide default implementation can take calls the remote side does
 * not handle.
 */
package com.vivo.agent.report;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.vivo.agent.model.carddata.BaseCardData;

public interface CardDataNotifier extends IInterface {
    void onDataChangeListener(BaseCardData baseCardData) throws RemoteException;

    abstract class CardDataChangeListener extends Binder implements CardDataNotifier {
        static final int TRANSACTION_onDataChangeListener = 1;

        private static class Proxy implements CardDataNotifier {
            /**
             * Fallback set once through setDefaultImpl and used only when transact reports the
             * code unhandled.
             */
            public static CardDataNotifier sDefaultImpl;
            private IBinder mRemote;

            Proxy(IBinder iBinder) {
                mRemote = iBinder;
            }

            public IBinder asBinder() {
                return mRemote;
            }

            public void onDataChangeListener(BaseCardData baseCardData) throws RemoteException {
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken("com.vivo.agent.operators.OnSpeechDataChangeListener");
                    // A nonzero int marks that a card follows and zero stands for null, matching
                    // the readInt check in onTransact.
                    if (baseCardData != null) {
                        obtain.writeInt(TRANSACTION_onDataChangeListener);
                        baseCardData.writeToParcel(obtain, 0);
                    } else {
                        obtain.writeInt(0);
                    }
                    // When transact returns false and a default implementation exists, the call
                    // runs locally on it; otherwise readException rethrows any exception the
                    // remote side wrote into the reply.
                    if (this.mRemote.transact(TRANSACTION_onDataChangeListener, obtain, obtain2, 0) || CardDataChangeListener.getDefaultImpl() == null) {
                        obtain2.readException();
                    } else {
                        CardDataChangeListener.getDefaultImpl().onDataChangeListener(baseCardData);
                    }
                } finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }
        }

        public CardDataChangeListener() {
            attachInterface(this, "com.vivo.agent.operators.OnSpeechDataChangeListener");
        }

        /**
         * Returns the local object when the binder lives in this process and implements the
         * interface, so calls skip marshalling; any other binder gets a Proxy, and null yields
         * null.
         */
        public static CardDataNotifier asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            IInterface queryLocalInterface = iBinder.queryLocalInterface("com.vivo.agent.operators.OnSpeechDataChangeListener");
            return (queryLocalInterface == null || !(queryLocalInterface instanceof CardDataNotifier)) ? new Proxy(iBinder) : (CardDataNotifier) queryLocalInterface;
        }

        public IBinder asBinder() {
            return this;
        }

        /**
         * Can succeed only once per process: a later call throws even with null, and a null first
         * call returns false and leaves the fallback unset.
         */
        public static boolean setDefaultImpl(CardDataNotifier CardDataNotifier) {
            if (Proxy.sDefaultImpl != null) {
                throw new IllegalStateException("setDefaultImpl() called twice");
            } else if (CardDataNotifier == null) {
                return false;
            } else {
                Proxy.sDefaultImpl = CardDataNotifier;
                return true;
            }
        }

        public static CardDataNotifier getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }

        /**
         * Unmarshals in the order Proxy wrote: descriptor check, presence int, then the card
         * through BaseCardData.CREATOR. Code 1598968902 is answered with the descriptor string
         * alone, and unknown codes go to Binder's default handling.
         */
        public boolean onTransact(int i, Parcel parcel, Parcel parcel2, int i2) throws RemoteException {
            if (i != 1598968902) {
                if (i != TRANSACTION_onDataChangeListener) {
                    return super.onTransact(i, parcel, parcel2, i2);
                }
                parcel.enforceInterface("com.vivo.agent.operators.OnSpeechDataChangeListener");
                onDataChangeListener(parcel.readInt() != 0 ? BaseCardData.CREATOR.createFromParcel(parcel) : null);
                parcel2.writeNoException();
                return true;
            }
            parcel2.writeString("com.vivo.agent.operators.OnSpeechDataChangeListener");
            return true;
        }
    }
}
