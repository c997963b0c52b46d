/*
 * Receives the events SeriAudio forwards; OnDebug gets any unrecognised code.
 */
package jp.co.miletix.library.audio;

public interface SeriAudioListener {
  public void OnConnectSuccess();
  public void OnConnectFailed();
  public void OnDropped();
  public void OnInitDeviceFailed();
  public void OnDebug(int error);
}
