/*
 * Defines a binder contract with nine one-way operations: sending a command string, registering an
 * agent callback, starting and stopping skill learning, testing a skill, running dictation, and
 * three boolean switches. A caller turns an IBinder into this interface with Stub.asInterface,
 * which returns the in-process object when the binder is local and otherwise wraps it in a proxy.
 * Each proxy method writes the interface token and its arguments into a Parcel and sends it under
 * a fixed transaction code from 1 to 9. The receiving Stub.onTransact checks the token, reads the
 * arguments in the same order and calls the matching method. Callback arguments travel as binders
 * and are rewrapped on the receiving side by the asInterface of their own stubs.
 */
package com.vivo.actor;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.vivo.agent.IAgentCallback;

public interface IActorManagerService extends IInterface {

    /**
     * Sent as transaction 1 with the one-way flag, so the caller returns before the service has
     * run the command and never sees its outcome.
     */
    void sendCommand(String command) throws RemoteException;

    void setCallback(IAgentCallback callback) throws RemoteException;

    void startSkillLearning(ISkillCallback mSkillCallback) throws RemoteException;

    void stopSkillLearning() throws RemoteException;

    void testSkill(String testTarget, ISkillTestCallback dummyTestCallback) throws RemoteException;

    void executeDictation(String packageName, String text, IDictationCallback callback) throws RemoteException;

    void toggleAccessiblity(boolean open) throws RemoteException;

    void switchVirtualDisplay(boolean z) throws RemoteException;

    void setPushSwitch(boolean z) throws RemoteException;

    /**
     * Server-side base: a service subclasses it and implements the nine methods. The constructor
     * registers the stub under DESCRIPTOR, and onTransact unpacks each incoming parcel into one
     * method call.
     */
    abstract class Stub extends Binder implements IActorManagerService {

        /**
         * Client-side wrapper around a remote binder; each method maps to one transaction code and
         * passes no reply parcel.
         */
        private static class ActorManagerServiceProxy implements IActorManagerService {

            /**
             * Fallback that receives a call when transact reports false; while it stays null, such
             * calls are dropped without error. getDefaultImpl reads it, so every proxy of this
             * interface shares it.
             */
            public static IActorManagerService defaultImpl;
            private IBinder remote;

            public void sendCommand(String command) throws RemoteException {
                // The parcel comes from the shared pool and is returned in the finally block, so
                // it is recycled even when transact throws.
                Parcel data = Parcel.obtain();
                try {
                    // The token must be written first, because the matching case in onTransact
                    // calls enforceInterface before reading any argument and rejects a parcel
                    // written for another descriptor.
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(command);
                    // Flag 1 is IBinder.FLAG_ONEWAY: the call does not wait for the service, needs
                    // no reply parcel, and an exception thrown by the service does not reach this
                    // caller.
                    boolean _status = remote.transact(1, data, null, 1);
                    // When transact reports false, the same arguments are replayed on the default
                    // implementation; if none is set, the command is lost.
                    if (!_status && IActorManagerService.Stub.getDefaultImpl() != null) {
                        IActorManagerService.Stub.getDefaultImpl().sendCommand(command);
                    }
                } finally {
                    data.recycle();
                }
            }

            public void setCallback(IAgentCallback callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // A null callback is written as a null binder, and asInterface on the
                    // receiving side turns a null binder back into null, so the service sees null
                    // rather than a proxy.
                    IBinder iBinder = callback != null ? callback.asBinder() : null;
                    data.writeStrongBinder(iBinder);
                    boolean _status = remote.transact(2, data, null, 1);
                    if (!_status && IActorManagerService.Stub.getDefaultImpl() != null) {
                        IActorManagerService.Stub.getDefaultImpl().setCallback(callback);
                    }
                } finally {
                    data.recycle();
                }
            }

            public void startSkillLearning(ISkillCallback callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    IBinder iBinder = callback != null ? callback.asBinder() : null;
                    data.writeStrongBinder(iBinder);
                    boolean _status = remote.transact(3, data, null, 1);
                    if (!_status && IActorManagerService.Stub.getDefaultImpl() != null) {
                        IActorManagerService.Stub.getDefaultImpl().startSkillLearning(callback);
                    }
                } finally {
                    data.recycle();
                }
            }

            public void stopSkillLearning() throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Only the token is sent; case 4 on the receiving side reads nothing after
                    // enforceInterface.
                    boolean _status = remote.transact(4, data, null, 1);
                    if (!_status && IActorManagerService.Stub.getDefaultImpl() != null) {
                        IActorManagerService.Stub.getDefaultImpl().stopSkillLearning();
                    }
                } finally {
                    data.recycle();
                }
            }

            public void testSkill(String testTarget, ISkillTestCallback dummyTestCallback) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // The string goes before the binder because case 5 reads them in that order;
                    // swapping either side would misread the parcel.
                    data.writeString(testTarget);
                    IBinder iBinder = dummyTestCallback != null ? dummyTestCallback.asBinder() : null;
                    data.writeStrongBinder(iBinder);
                    boolean _status = remote.transact(5, data, null, 1);
                    if (!_status && IActorManagerService.Stub.getDefaultImpl() != null) {
                        IActorManagerService.Stub.getDefaultImpl().testSkill(testTarget, dummyTestCallback);
                    }
                } finally {
                    data.recycle();
                }
            }

            public void executeDictation(String packageName, String text, IDictationCallback callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Written as packageName, text, then the callback binder, which is the exact
                    // order case 6 reads them back.
                    data.writeString(packageName);
                    data.writeString(text);
                    IBinder iBinder = callback != null ? callback.asBinder() : null;
                    data.writeStrongBinder(iBinder);
                    boolean _status = remote.transact(6, data, null, 1);
                    if (!_status && IActorManagerService.Stub.getDefaultImpl() != null) {
                        IActorManagerService.Stub.getDefaultImpl().executeDictation(packageName, text, callback);
                    }
                } finally {
                    data.recycle();
                }
            }

            public void toggleAccessiblity(boolean open) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Booleans travel as ints, true as 1 and false as 0. The stub maps any nonzero
                    // value back to true, so a stray 2 would also read as true.
                    data.writeInt(open ? 1 : 0);
                    boolean _status = remote.transact(7, data, null, 1);
                    if (!_status && IActorManagerService.Stub.getDefaultImpl() != null) {
                        IActorManagerService.Stub.getDefaultImpl().toggleAccessiblity(open);
                    }
                } finally {
                    data.recycle();
                }
            }

            public void switchVirtualDisplay(boolean switchOpen) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(switchOpen ? 1 : 0);
                    boolean _status = remote.transact(8, data, null, 1);
                    if (!_status && IActorManagerService.Stub.getDefaultImpl() != null) {
                        IActorManagerService.Stub.getDefaultImpl().switchVirtualDisplay(switchOpen);
                    }
                } finally {
                    data.recycle();
                }
            }


            public void setPushSwitch(boolean switchOpen) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(switchOpen ? 1 : 0);
                    boolean _status = remote.transact(9, data, null, 1);
                    if (!_status && IActorManagerService.Stub.getDefaultImpl() != null) {
                        IActorManagerService.Stub.getDefaultImpl().setPushSwitch(switchOpen);
                    }
                } finally {
                    data.recycle();
                }
            }

            /**
             * Returns the wrapped remote binder, so the proxy itself can be written into another
             * parcel with writeStrongBinder.
             */
            public IBinder asBinder() {
                return remote;
            }

            ActorManagerServiceProxy(IBinder b) {
                remote = b;
            }
        }

        /**
         * attachInterface stores this object under DESCRIPTOR, which is what queryLocalInterface
         * in asInterface finds for callers in the same process.
         */
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * A null binder gives null. If the binder is local and implements this interface, its own
         * object is returned and calls become direct method calls with no parceling. Otherwise a
         * new proxy is built, and each call then goes through transact.
         */
        public static IActorManagerService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            // The instanceof test rejects a local object registered under the same descriptor that
            // does not implement this interface; in that case a proxy is used instead.
            if (iin != null && iin instanceof IActorManagerService) {
                return (IActorManagerService) iin;
            }
            return new IActorManagerService.Stub.ActorManagerServiceProxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // INTERFACE_TRANSACTION is the platform's descriptor query and is answered with
            // DESCRIPTOR.
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            // Codes 1 to 9 follow the order in which the methods are declared. Each case checks
            // the token, reads arguments in the order the proxy wrote them and returns true.
            // Nothing is written to reply, matching the proxy's one-way sends.
            switch (code) {
                case 1:
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0 = data.readString();
                    this.sendCommand(_arg0);
                    return true;
                case 2:
                    data.enforceInterface(DESCRIPTOR);
                    // The received binder is rewrapped through the agent callback stub's
                    // asInterface, so the service gets either a local object or a proxy that calls
                    // back across processes.
                    IAgentCallback _arg02 = IAgentCallback.AgentCallbackStub.asInterface(data.readStrongBinder());
                    this.setCallback(_arg02);
                    return true;
                case 3:
                    data.enforceInterface(DESCRIPTOR);
                    ISkillCallback _arg03 = ISkillCallback.SkillCallbackStub.asInterface(
                            data.readStrongBinder());
                    this.startSkillLearning(_arg03);
                    return true;
                case 4:
                    data.enforceInterface(DESCRIPTOR);
                    this.stopSkillLearning();
                    return true;
                case 5:
                    data.enforceInterface(DESCRIPTOR);
                    String _arg04 = data.readString();
                    ISkillTestCallback _arg1 = ISkillTestCallback.SkillTestCallbackStub.asInterface(data.readStrongBinder());
                    this.testSkill(_arg04, _arg1);
                    return true;
                case 6:
                    data.enforceInterface(DESCRIPTOR);
                    String _arg05 = data.readString();
                    String _arg12 = data.readString();
                    IDictationCallback _arg2 = IDictationCallback.DictationCallbackStub.asInterface(data.readStrongBinder());
                    this.executeDictation(_arg05, _arg12, _arg2);
                    return true;
                case 7:
                    data.enforceInterface(DESCRIPTOR);
                    // Any nonzero int becomes true; for example, 1 gives true and 0 gives false.
                    boolean _arg13 = data.readInt() != 0;
                    this.toggleAccessiblity(_arg13);
                    return true;
                case 8:
                    data.enforceInterface(DESCRIPTOR);
                    boolean _arg14 = data.readInt() != 0;
                    this.switchVirtualDisplay(_arg14);
                    return true;
                case 9:
                    data.enforceInterface(DESCRIPTOR);
                    boolean _arg15 = data.readInt() != 0;
                    this.setPushSwitch(_arg15);
                    return true;
                // Codes outside 1 to 9 go to Binder.onTransact, which handles the platform's
                // standard codes and returns false for the rest.
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        /**
         * Reads the proxy's static fallback; the shown code only reads this field.
         */
        public static IActorManagerService getDefaultImpl() {
            return IActorManagerService.Stub.ActorManagerServiceProxy.defaultImpl;
        }

    }

    /**
     * Used as the interface token on every call and as the key for attachInterface and
     * queryLocalInterface, so both processes must hold the same string.
     */
    String DESCRIPTOR = "com.vivo.actor.IActorManagerService";

}
