package edu.gallavan.passport.volley.toolbox;

/**
 * The error body of an API answer ("error" and "error_description"), as studiokit reads it.
 */
public class GsonError extends edu.gallavan.studiokit.volley.toolbox.GsonError {
}
