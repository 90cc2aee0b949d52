/*
 * A Runnable that sets both channels of the player's MediaPlayer to one volume. It skips a null
 * player, and any exception is logged with the player's sspId.
 */
package unnamed;

/** Sets the player's volume on the player looper. */
class SetVolumeTask implements Runnable {
  private final SspMediaPlayer player;
  private final float volume;

  SetVolumeTask(SspMediaPlayer player, float volume) {
    this.player = player;
    this.volume = volume;
  }

  @Override
  public void run() {
    try {
      if (player.mediaPlayer != null) {
        player.mediaPlayer.setVolume(volume, volume);
      }
    } catch (Exception e) {
      Logger.d("ssp_media", player.sspId + ", setVolume: ", e);
    }
  }
}
