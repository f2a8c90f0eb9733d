/*
 * Describes four fixed expandable ad sizes in dp and maps either an index or a measured width and
 * height back to one of them. toString renders a size as width x height, so BANNER prints 320x50.
 */
package com.renriria.sdk;

/**
 * The expandable ad types used to create ads.
 * The ad types supported are banner, mrect, skyscraper and leaderboard only.
 */
public enum AdZoneExpandableType {
    BANNER(320, 50),
    MRECT(300, 250),
    LEADERBOARD(728, 90),
    SKYSCRAPER(160, 600);



    /**
     * Cached once, because values() hands back a fresh array copy on every call.
     */
    private static final AdZoneExpandableType allTypes[] = AdZoneExpandableType.values();
    private final int width;
    private final int height;

    AdZoneExpandableType(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    @Override
    public String toString() {
        return Integer.toString(width) + "x" + Integer.toString(height);
    }

    /**
     * Indexes follow declaration order: 0 BANNER, 1 MRECT, 2 LEADERBOARD, 3 SKYSCRAPER; 4 and
     * above give null.
     */
    public static AdZoneExpandableType expandableTypeFromInt(int eType) {
        if (eType >= allTypes.length) {
            return null;
        }

        switch(allTypes[eType]) {
            case BANNER: {
                return BANNER;
            }
            case MRECT: {
                return MRECT;
            }
            case LEADERBOARD: {
                return LEADERBOARD;
            }
            case SKYSCRAPER: {
                return SKYSCRAPER;
            }
        }
        return null;
    }

    /**
     * BANNER needs an exact 320x50, while the others need their exact width and at most their
     * height, so 728x60 gives LEADERBOARD but 320x40 and 300x300 give null.
     */
    public static AdZoneExpandableType expandableFromSize(int width, int height) {
        if (width == BANNER.getWidth() && height == BANNER.getHeight()) {
            return BANNER;
        }
        else if (width == LEADERBOARD.getWidth() && height <= LEADERBOARD.getHeight()) {
            return LEADERBOARD;
        }
        else if (width == MRECT.getWidth() && height <= MRECT.getHeight()) {
            return MRECT;
        }
        else if (width == SKYSCRAPER.getWidth() && height <= SKYSCRAPER.getHeight()) {
            return SKYSCRAPER;
        }
        return null;
    }
}
