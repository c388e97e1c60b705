package javay.microedition.lcdui;

import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet base that MainLet extends; the phone's MIDlet life cycle comes from the host.
 */
public abstract class MIDhack extends MIDlet
{
}
