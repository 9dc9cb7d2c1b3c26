/*
 * One subtitle entry: sequence number, start and end time, label text.
 */
package com.quaranor.dashcam.autoblackbox.classes;

public class SRTFileData {

    public int position = 0;
    public String start_time = "";
    public String end_time = "";
    public String lable_data = "";

}
