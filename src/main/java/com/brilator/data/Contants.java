/*
 * Holds static values shared across the app: the SQLite database file name and folder, a version
 * string, a base media URL, a storage subfolder and a check flag.
 */
package com.brilator.data;

public class Contants {

    public static String DB_NAME = "mymusic_list.sqlite";
    public static String DB_PATH = "/data/data/com.brilator.data/";
    public static String DB_VERSION = "4";
    public static String BASE_URL = "https://media.example/hymns/";
    public static String SDCARD = "/.mymusic";
    public static String FILE_CHECK = "1";

}
