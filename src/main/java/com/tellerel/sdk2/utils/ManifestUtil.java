/*
 * Reads packaging metadata from the installed APK by scanning its zip entries for marker files
 * under META-INF, whose names carry the value after a fixed prefix. getChannel returns the coid_
 * value or an empty string, and getAuthor returns the author_ value or "0". Both open the APK at
 * the app's sourceDir and close it in finally.
 */
package com.tellerel.sdk2.utils;

import android.content.Context;

import java.io.IOException;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ManifestUtil {
    public static String getChannel(Context context) {
        String channel = "";
        // Path of the installed base APK, opened here as a plain zip file.
        String sourceDir = context.getApplicationInfo().sourceDir;
        ZipFile zipFile = null;
        try {
            zipFile = new ZipFile(sourceDir);
            Enumeration<?> entries = zipFile.entries();
            ZipEntry zipEntry = null;
            while (entries.hasMoreElements()) {
                zipEntry = (ZipEntry) entries.nextElement();
                String name = zipEntry.getName();
                // The first match wins: an entry named META-INF/coid_1024 yields channel 1024 and
                // ends the scan.
                if (name.contains("META-INF/coid_")) {
                    channel = (name.replace("META-INF/coid_", ""));
                    break;
                }
            }
        } catch (Exception e) {
            // Any read failure leaves the default empty channel.
            e.printStackTrace();
        } finally {
            if (zipFile != null) {
                try {
                    zipFile.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return channel;
    }

    public static String getAuthor(Context context) {
        // Default returned when no author_ entry exists or the APK cannot be read.
        String author = "0";
        String sourceDir = context.getApplicationInfo().sourceDir;
        ZipFile zipFile = null;
        try {
            zipFile = new ZipFile(sourceDir);
            Enumeration<?> entries = zipFile.entries();
            ZipEntry zipEntry = null;
            while (entries.hasMoreElements()) {
                zipEntry = (ZipEntry) entries.nextElement();
                String name = zipEntry.getName();
                if (name.contains("META-INF/author_")) {
                    // For example, an entry named META-INF/author_77 yields 77.
                    author = (name.replace("META-INF/author_", ""));
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (zipFile != null) {
                try {
                    zipFile.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return  author;
    }
}
