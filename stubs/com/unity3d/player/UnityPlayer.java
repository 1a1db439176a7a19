// Stand-in for the Unity engine's player, which this project does not rebuild: each message that
// the plug-in sends to the game is printed and kept in a list.
package com.unity3d.player;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class UnityPlayer
{
    // "GameObject method value", in the order sent.
    public static final List<String> messages = new CopyOnWriteArrayList<String>();

    public static void UnitySendMessage( final String gameObject, final String method, final String value )
    {
        final String message = gameObject + " " + method + " " + value;
        System.out.println( "Unity message: " + message );
        messages.add( message );
    }
}
