// Stand-in for the StartApp SDK, which is not rebuilt here: no ad network is reached.
package com.startapp.android.publish;

public class Ad {
}
