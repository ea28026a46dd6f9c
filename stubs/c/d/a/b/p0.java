/* Stand-in for ExoPlayer's PlaybackParameters (short name p0): speed and pitch. */
package c.d.a.b;

public class p0 {
    final float speed;
    final float pitch;

    public p0(float speed, float pitch) {
        this.speed = speed;
        this.pitch = pitch;
    }
}
