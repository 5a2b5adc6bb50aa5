/*
 * Describes one video by id, size, duration, title and file path.
 */
package com.dorderex.communicate.domain;

//ID,Title,Size,Duration,filePath;

public class VideoEntity {

    public int ID;
    
    public int size;
    public int duration;
    public String title;
    public String filePath;
    
}
