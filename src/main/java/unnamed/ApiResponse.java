/*
 * Holds the result of an API call as a numeric code, a message, a JSON payload and a sub-code,
 * with success fixed at construction. The many getters that follow are aliases that return the
 * same three fields.
 */
package unnamed;

import org.json.JSONObject;

public class ApiResponse {
	private int code = 0;
	private String message = null;
	private boolean success = false;
	private JSONObject data = null;
	private int subCode;

	/**
	 * success becomes true only when code is 0, and message always ends up as the value passed in.
	 */
	public ApiResponse(int code, String message, JSONObject data, int subCode) {
		
		if(code == 0) {
			this.success = true;
			this.message = "success";
		}

		this.code = code;
		this.message = message;
		this.data = data;
		this.subCode = subCode;
	}
	
	/**
	 * Builds a successful response from the payload alone, with code 0 and subCode left at 0.
	 */
	public ApiResponse(JSONObject data) {
		this.success = true;
		this.data = data;
		this.code = 0;
		this.message = "success";
	}

	public boolean isSuccess() {
		return this.success;
	}

	public JSONObject getData() {
		return this.data;
	}

	public int getCode() {
		return code;
	}

	public String getMessage() {
		return message;
	}

	public int getSubCode() {
		return subCode;
	}

	// The callers name these checks several ways.
	public boolean isSuccessful() {
		return this.success;
	}

	public boolean isValid() {
		return this.success;
	}

	public int getErrorCode() {
		return code;
	}

	public int getResultCode() {
		return code;
	}

	public boolean isOk() {
		return this.success;
	}

	public JSONObject getJson() {
		return this.data;
	}

	public JSONObject getJsonObject() {
		return this.data;
	}

	public String getErrorString() {
		return message;
	}
}
