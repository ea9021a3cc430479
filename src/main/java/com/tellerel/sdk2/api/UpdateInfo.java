package com.tellerel.sdk2.api;

public class UpdateInfo {
    /**
     * Where a newer build of the game is downloaded; empty when none is known.
     */
    public static String downloadUrl = "";
}
