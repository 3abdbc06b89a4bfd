import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Displayable;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.DeviceFactory;
import org.microemu.device.impl.ButtonName;
import org.microemu.device.j2se.J2SEButton;
import org.microemu.device.j2se.J2SEDeviceButtonsHelper;
import org.microemu.device.j2se.J2SEInputMethod;

/**
 * Runs the MIDlet in MicroEmulator's Headless host, in this JVM, on the device with soft keys
 * 21/22. The MIDlet's 80 ms timer is stopped so that each frame is stepped by the test.
 */
class Handset
{
    final CareBearsinPairs_M2 midlet;

    Handset(String... args) throws Exception
    {
        // A handset starts every MIDlet in a fresh VM, so the game's statics start from zero.
        for (Field f : CareBearsinPairs_M2.class.getDeclaredFields())
        {
            int m = f.getModifiers();
            if (Modifier.isStatic(m) && !Modifier.isFinal(m))
            {
                f.setAccessible(true);
                Class<?> t = f.getType();
                f.set(null, t == byte.class ? (Object) (byte) 0 : t == int.class ? (Object) 0 : null);
            }
        }
        String[] base = { "--device", "device/softkeys.xml", "--appclassloader", "system" };
        String[] all = new String[base.length + args.length + 1];
        System.arraycopy(base, 0, all, 0, base.length);
        System.arraycopy(args, 0, all, base.length, args.length);
        all[all.length - 1] = "CareBearsinPairs_M2";
        Headless.main(all);
        midlet = (CareBearsinPairs_M2) MIDletBridge.getCurrentMIDlet();
        midlet.timer.cancel();
        sync();
    }

    /** One tick of the game's timer, then waits until the frame has been painted. */
    void frames(int n) throws Exception
    {
        for (int i = 0; i < n; i++)
        {
            midlet.mover.run();
            sync();
        }
    }

    /** Presses and releases a key of the device, then waits until the MIDlet has handled it. */
    void press(ButtonName name) throws Exception
    {
        send(name, '\0');
    }

    /** Types text into the focused text field, as the emulator does for the computer's keyboard. */
    void type(String text) throws Exception
    {
        for (char c : text.toCharArray()) send(ButtonName.KEY_NUM1, c);
    }

    private void send(ButtonName name, char c) throws Exception
    {
        J2SEButton button = J2SEDeviceButtonsHelper.getButton(name);
        J2SEInputMethod input = (J2SEInputMethod) DeviceFactory.getDevice().getInputMethod();
        input.buttonPressed(button, c);
        input.buttonReleased(button, c);
        sync();
    }

    void press(ButtonName name, int times) throws Exception
    {
        for (int i = 0; i < times; i++) press(name);
    }

    Displayable current()
    {
        return midlet.display.getCurrent();
    }

    /**
     * Waits until every event queued before it has run on the event thread, twice over, since a
     * handler that calls setCurrent queues the switch behind itself.
     */
    void sync() throws Exception
    {
        for (int round = 0; round < 2; round++)
        {
            final CountDownLatch done = new CountDownLatch(1);
            midlet.display.callSerially(new Runnable() { public void run() { done.countDown(); } });
            // Once the MIDlet has ended, its display takes no more events.
            for (int i = 0; !done.await(10, TimeUnit.MILLISECONDS); i++)
            {
                if (MIDletBridge.getCurrentMIDlet() != midlet) return;
                if (i > 1000) throw new AssertionError("event thread stuck");
            }
        }
    }
}
