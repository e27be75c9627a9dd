package unnamed;

import java.io.IOException;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public final class MidiPlayer
{
	private Player player = null;
	/**
	 * play runs only while this is false and then sets it; stop runs only while it is true and
	 * clears it.
	 */
	private boolean playing = true;

	/**
	 * Loop count -1 repeats indefinitely. If creating the player throws, playing stays true, so
	 * play returns at once.
	 */
	public MidiPlayer(String sound)
	{
		try
		{
			player = Manager.createPlayer(getClass()
										  .getResourceAsStream(sound), "audio/midi");
			player.realize();
			player.prefetch();
			player.setLoopCount(-1);
			playing = false;
		}
		catch (IOException e)
		{
			e.printStackTrace();
			System.out.println("Sound Error");
		}
		catch (Exception e)
		{
			System.out.println("Image Error");
		}
	}

	public final void play()
	{
		if (playing == true)
		{
			return;
		}
		try
		{
			player.setLoopCount( -1);

			player.setMediaTime(0);
			System.out.println("start");
			player.start();
			playing = true;
		}
		catch (Exception e)
		{
			System.out.println("Sound Error");
		}
	}

	public final void stop()
	{
		if (playing == false)
		{
			return;
		}
		try
		{
			player.stop();
			System.out.println("stop");
			playing = false;
		}
		catch (Exception e)
		{
			System.out.println("Sound Error");
		}
	}

	/** Halts the playing music, keeping its position; playing stays true, so resume restarts it. */
	public final void pause()
	{
		if (playing == false)
		{
			return;
		}
		try
		{
			player.stop();
		}
		catch (Exception e)
		{
			System.out.println("Sound Error");
		}
	}

	/** Continues music halted by pause; does nothing once stop has run. */
	public final void resume()
	{
		if (playing == false)
		{
			return;
		}
		try
		{
			player.start();
		}
		catch (Exception e)
		{
			System.out.println("Sound Error");
		}
	}
}
