package net.solrovan.android;

/**
 * HTTP authentication used for RTSP over HTTP.
 */
public enum AuthenticationMethod { None, Basic, Digest }
