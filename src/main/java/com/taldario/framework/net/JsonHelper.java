/*
 * Wraps one static Jackson ObjectMapper that is shared by all instances and configured once when
 * the class loads. It binds JSON to a type reference or class, or pulls out one field by name.
 */
package com.taldario.framework.net;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.type.TypeReference;

import java.io.IOException;

/**
 * JSON 转换(Jackson),忽略对象中没有的字段
 */
public class JsonHelper<T> {
	private static final ObjectMapper mapper = new ObjectMapper();
	static {
		// Unknown JSON fields are skipped instead of raising an error, so responses with extra
		// keys still bind.
		mapper.configure(DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES, false);
	}

	public T fromJsonByJskonType(String json, TypeReference<T> typeReference) throws IOException {
		return mapper.<T> readValue(json, typeReference);
	}

	public T fromJsonByClass(String json, Class<T> clazz) throws IOException {
		return mapper.readValue(json, clazz);
	}

	/**
	 * 取出 json 中名为 key 的值(任意层级的第一个),数组返回各元素,单个值返回一个元素,没有时返回 null
	 */
	public String[] fromJsonByString(String json, String key) throws IOException {
		// findValue searches nested objects and returns the first match it meets, so a key inside
		// a child object is found too. A JSON null counts as absent.
		JsonNode node = mapper.readTree(json).findValue(key);
		if (node == null || node.isNull()) {
			return null;
		}
		if (!node.isArray()) {
			// Example: {"a":5} with key a gives ["5"]. An object or other container value is
			// returned as its JSON text.
			return new String[] { node.isValueNode() ? node.asText() : node.toString() };
		}
		String[] values = new String[node.size()];
		for (int i = 0; i < values.length; i++) {
			JsonNode item = node.get(i);
			// Example: [1,{"b":2}] gives "1" and the JSON text of the object.
			values[i] = item.isValueNode() ? item.asText() : item.toString();
		}
		return values;
	}
}
