/*
 * Error carrying a type, a code and a localized text. The (type, code) constructor fills in a
 * default code and, for type 30000, maps the server code to a local error type; the text is then
 * looked up from that type. describe and toString format the text, optionally with the code, and
 * getAction picks a recovery action from the type.
 */
package unnamed;

public class SpeechException extends Exception {
	private int type = 0;
	private int code = 0;
	private String text = "";

	public SpeechException(int type, int code) {
		this.type = type;
		this.code = code;
		// Code 30000 means there is no specific code, so it becomes 20000 plus the type. For
		// example, (19, 30000) gives code 20019.
		if (this.code == 30000)
			this.code = this.type + 20000;
		// map the server error code to an error type
		if (this.type == 30000) {
			// Type 30000 marks a server error, and codes not matched below stay type 2. For
			// example, (30000, 10205) falls in 10200–10299 and becomes type 3, while (30000,
			// 11005) becomes type 23.
			this.type = 2;
			if (this.code == 10118)
				this.type = 11;
			else if (10106 == this.code || 10107 == this.code
					|| 10124 == this.code)
				this.type = 7;
			else if (this.code >= 10200 && this.code < 10300)
				this.type = 3;
			else if (this.code == 10117 || this.code == 10101)
				this.type = 16;
			else if (this.code == 10113)
				this.type = 17;
			else if (this.code >= 10400 && this.code <= 10407)
				this.type = 18;
			else if (this.code >= 11000 && this.code < 11100) {
				if (this.code == 11005) {
					this.type = 23;
				} else if (this.code == 11006) {
					this.type = 24;
				} else
					this.type = 18;
			} else if (this.code == 10129) {
				this.type = 19;
			} else if (this.code == 10109) {
				this.type = 20;
			} else if (this.code == 10702) {
				this.type = 21;
			} else if (this.code >= 10500 && this.code < 10600) {
				this.type = 22;
			} else if (this.code >= 11200 && this.code <= 11205) {
				this.type = 25;
			}
		}

		// The text is looked up from the final type, so mapped server errors show the matching
		// local message.
		this.text = LocaleStrings.getError(this.type);
	}

	public SpeechException(Exception exception) {
		// Wrapped exceptions get code 30000 and type 8, and use the exception's toString as their
		// text rather than a localized message.
		this.code = 30000;
		this.type = 8;
		this.text = exception.toString();
	}

	public static String formatMessage(String text, int code) {
		// For example, text "Network failure." with code 20002 gives "Network failure.<br>("
		// followed by the label from getErrorLabel(0), then ":20002)".
		text += "<br>";
		text += "(";
		text += LocaleStrings.getErrorLabel(0);
		text += ":";
		text += code;
		text += ")";
		return text;
	}

	public int getType() {
		return type;
	}

	public String describe(boolean includeErrCode) {
		String text = this.text;
		text += ".";
		if (includeErrCode) {
			return formatMessage(text, this.code);
		} else
			return text;
	}

	public int getCode() {
		return this.code;
	}

	public RecoveryAction getAction() {
		// Types 1, 2, 3, 5 and 13 have their own actions, and every other type gets RETRY.
		RecoveryAction action = RecoveryAction.RETRY;
		switch (type) {
		case 1:
			action = RecoveryAction.NETSET;
			break;
		case 2:
		case 3:
		case 5:
			action = RecoveryAction.MORE;
			break;
		case 13:
			action = RecoveryAction.CANCEL;
			break;
		default:
			action = RecoveryAction.RETRY;
		}

		return action;
	}

	@Override
	public String toString() {
		return describe(true);
	}

}
