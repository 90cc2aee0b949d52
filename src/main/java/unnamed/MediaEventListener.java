package unnamed;

/** What SspMediaPlayer reports its MediaPlayer's callbacks to. */
interface MediaEventListener {
}
