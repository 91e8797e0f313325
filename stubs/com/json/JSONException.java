// Stand-in for the gateway's JSON library (not served).
package com.json;

public class JSONException extends RuntimeException {
}
