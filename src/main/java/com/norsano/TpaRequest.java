/*
 * Holds one teleport request between two players together with a reverse flag, stamped at
 * construction so isExpired can measure its age.
 */
package com.norsano;

import net.minecraft.class_3222;

public class TpaRequest {
    public final class_3222 issuer;
    public final class_3222 receiver;
    public final long createdAt;
    public final int expirySeconds;
    public final boolean reverse;

    public TpaRequest(class_3222 issuer, class_3222 receiver, int expirySeconds, boolean reverse) {
        this.issuer       = issuer;
        this.receiver     = receiver;
        this.createdAt    = System.currentTimeMillis();
        this.expirySeconds = expirySeconds;
        this.reverse      = reverse;
    }

    public boolean isExpired() {
        // For example, expirySeconds 60 expires once 60000 ms have passed; the long multiply
        // prevents int overflow.
        return System.currentTimeMillis() - createdAt >= expirySeconds * 1000L;
    }
}
