/*
 * Lists four stream kinds, video and audio each in two forms.
 */
package net.solrovan.android.ONVIF;

enum RtpStreamType {
    VideoRTP, VideoRTPCP, AudioRTP, AudioRTPCP
}
