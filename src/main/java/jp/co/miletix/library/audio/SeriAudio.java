/*
 * Wraps a native audio receiver from the "audio" library, shared through a lazily created
 * instance. The constructor obtains a native handle. Connect stores a listener and asks native
 * code to connect to a host and port, and Disconnect stops it and drops the listener. Native code
 * reports events through OnCallbackFromJNI. A zero handle turns Connect and Disconnect into
 * no-ops, and finalize destroys a non-zero handle.
 */
package jp.co.miletix.library.audio;

import android.util.Log;

public class SeriAudio {
  long NativeReceiver=0;
  private static SeriAudio instance=null;

  public static SeriAudio SharedInstance() {
    if (instance == null) {
      instance=new SeriAudio();
    }
    return instance;
  }
  SeriAudioListener Callback=null;
  
  static {
    System.loadLibrary("audio");
    instance=null;
  }
  public SeriAudio() {
    //init and set callback
    NativeReceiver=AUDIOLIBReceiverNewJni("OnCallbackFromJNI");
  }
  @Override
  protected void finalize() {
    if (NativeReceiver != 0) AUDIOLIBReceiverDestroyJni(NativeReceiver);
  }

  protected native long AUDIOLIBReceiverNewJni(String callbackname);
  protected native long AUDIOLIBReceiverDestroyJni(long mRecevier);
  protected native void ConnectJni(long mReceiver,String host,int port,int mimetype);
  protected native void StopJni(long mReceiver);

  public void Connect(String ipv4,int port,SeriAudioListener callback) {
    // set callback
    Callback=callback;
    // call jni
    if (NativeReceiver != 0) ConnectJni(NativeReceiver, ipv4, port, 0);
  }

  public void Disconnect() {
    if (NativeReceiver != 0) StopJni(NativeReceiver);
    Callback=null;
  }

  //callback from jni
  public void OnCallbackFromJNI(int eventcode) {
    Log.d("CHUNGSAVI","OnCallbackFromJNI: ");
    // Codes 1 to 4 notify the listener and then clear it. Codes 3 and 4 both map to
    // OnInitDeviceFailed, and an unlisted code such as 7 goes to OnDebug(7).
    switch(eventcode) {
      case 0: Callback.OnConnectSuccess();break;
      case 1: Callback.OnConnectFailed();Callback=null;break;
      case 2: Callback.OnDropped();Callback=null;break;
      case 3: Callback.OnInitDeviceFailed();Callback=null;break;
      case 4: Callback.OnInitDeviceFailed();Callback=null;break;
      default:Callback.OnDebug(eventcode);
    }
  }
}
