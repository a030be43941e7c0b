/*
 * Carries the name of the current owner of a port that was already taken, both in the message and
 * in a public field.
 */
package javax.comm;

public class PortInUseException extends java.lang.Exception
{

	private static final long serialVersionUID = 6393690149016913086L;

	public String currentOwner;
	PortInUseException(String a_Owner)
	{
		super("Port currently owned by "+a_Owner);
		currentOwner=a_Owner;
	}
}
