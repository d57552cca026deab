package com.panaccess.android.drm;

/**
 * Stand-in for the Panaccess DRM licence service, which is not served: it always refuses, so no
 * protected stream is ever unlocked.
 */
public class PanaccessDrm {
    private static final PanaccessDrm instance = new PanaccessDrm();

    public static PanaccessDrm getInst() {
        return instance;
    }

    public String getResponsibleServer() throws DrmException {
        throw new DrmException("licence refused");
    }

    public String getTopLevelStreamM3u8Url(String masterIndexFileUrl) throws DrmException {
        throw new DrmException("licence refused");
    }
}
