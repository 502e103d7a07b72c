// Stand-in for the legacy AdMob SDK (com.google.ads), which no registry serves; an ad service is not rebuilt here.
package com.google.ads;

/** Something that shows ads; the listener is told which one answered. */
public interface Ad {
}
