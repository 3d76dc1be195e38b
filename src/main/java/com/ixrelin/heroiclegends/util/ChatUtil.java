package com.ixrelin.heroiclegends.util;

import com.ixrelin.heroiclegends.enums.Characters;
import com.ixrelin.heroiclegends.enums.HumanKind;
import com.ixrelin.heroiclegends.vo.ChatMessageVO;

import java.util.Date;

public class ChatUtil {
	
	public static ChatMessageVO parseChatMessage(String message) {
		
		try {
			// The header lies between the leading character and the first "]", so header fields
			// cannot contain "]". The text after it may contain "]".
			// Turns empty header fields into a single space, e.g. "a||b" becomes "a| |b".
			String[] values = message.substring(1, message.indexOf("]")).replaceAll("\\|\\|", "| |").split("\\|");
			
			String text = message.substring(message.indexOf("]") + 1, message.length());
			// Timestamps are in seconds, e.g. 1400000000 becomes 1400000000000 ms. The sixteenth
			// field is optional, and any malformed field returns null.
			return new ChatMessageVO(ChatMessageVO.ChatType.valueOf(values[0]), new Date(Long.parseLong(values[1]) * 1000), "1".equals(values[2]), values[3], Characters.valueOf(values[4]), "1".equals(values[5]),
					Integer.parseInt(values[6]), Integer.parseInt(values[7]), Integer.parseInt(values[8]), Integer.parseInt(values[9]), values[10], Integer.parseInt(values[11]),
					"1".equals(values[12]), "1".equals(values[13]), values[14], values.length > 15 ? HumanKind.valueOf(values[15]) : null, text);
		} catch (Exception e) {
			System.err.println(e.toString());
			return null;
		}
	}
}
