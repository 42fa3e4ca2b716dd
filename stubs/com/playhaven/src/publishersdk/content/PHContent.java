// Stand-in for the PlayHaven SDK's PHContent (the content of a placement), which can't be had here.
package com.playhaven.src.publishersdk.content;

public class PHContent {
    public final String placement;

    PHContent(String placement) {
        this.placement = placement;
    }
}
