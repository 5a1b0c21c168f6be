package com.obtevan;

/**
 * Centralized constants for the ObteVan mod.
 */
public final class ObteVanConstants {
    /**
     * The private constructor means the class only holds constants and is never instantiated. Tick
     * values assume 20 ticks per second, so 6000 ticks is 300 s, the same span as
     * CHUNK_DURATION_MS (300 000 ms). A 10 000 ms detection window that advances 2 000 ms at a
     * time overlaps the next window by 8 000 ms, so each instant falls in up to five windows.
     */
    private ObteVanConstants() {}

    // ========================================
    // Mod Identifiers
    // ========================================
    public static final String MOD_ID = "obtevan";

    /** Registry namespace */
    public static final String REGISTRY_NAMESPACE = "obtevan";

    // ========================================
    // Versioning
    // ========================================
    public static final String MOD_VERSION = "0.1.24";

    /** Protocol version sent in the handshake */
    public static final int PROTOCOL_VERSION = 2;

    // ========================================
    // Licensing
    // ========================================
    /** Hours between license validation checks */
    public static final int VALIDATION_HOURS = 24;

    /** Days of grace period after last successful validation */
    public static final int GRACE_DAYS = 7;

    /** Number of free trial render sessions */
    public static final int TRIAL_SESSIONS = 10;

    /** Upgrade URL */
    public static final String UPGRADE_URL = "https://shop.example/obtevan";

    /** Discord invite URL */
    public static final String DISCORD_URL = "https://discord.gg/INVITE_CODE";

    // ========================================
    // Timing (ticks = 1/20th of a second)
    // ========================================
    /** Interval between periodic license validation checks (5 minutes = 6000 ticks) */
    public static final int VALIDATION_POLL_TICKS = 6000;

    // ========================================
    // Recording Pipeline
    // ========================================
    /** Duration of each chunk in milliseconds (5 minutes) */
    public static final int CHUNK_DURATION_MS = 5 * 60 * 1000;

    /** Maximum number of packets in the writer thread queue */
    public static final int WRITER_QUEUE_CAPACITY = 1024;

    // ========================================
    // Highlight Detection
    // ========================================
    /** Size of the detection window in milliseconds */
    public static final int WINDOW_SIZE_MS = 10_000;

    /** Step size between detection windows in milliseconds */
    public static final int WINDOW_STEP_MS = 2_000;

    /** Minimum gap between returned highlights in milliseconds */
    public static final int MIN_GAP_MS = 15_000;

    /** Maximum number of highlights to return */
    public static final int MAX_HIGHLIGHTS = 10;

    // ========================================
    // Video Rendering
    // ========================================
    /** Default render width in pixels */
    public static final int DEFAULT_RENDER_WIDTH = 1920;

    /** Default render height in pixels */
    public static final int DEFAULT_RENDER_HEIGHT = 1080;

    /** Default render frame rate */
    public static final int DEFAULT_RENDER_FPS = 60;

    /** Default CRF value for x264 encoding (lower = higher quality) */
    public static final int DEFAULT_CRF = 18;

    /** Default x264 preset */
    public static final String DEFAULT_PRESET = "medium";
}
