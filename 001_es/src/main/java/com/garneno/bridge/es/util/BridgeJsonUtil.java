/*
 * Wraps one shared Jackson ObjectMapper for converting between JSON strings and objects, with
 * snake_case field names and unknown JSON fields ignored.
 */
package com.garneno.bridge.es.util;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.PropertyNamingStrategy;

public class BridgeJsonUtil {

	private static final ObjectMapper objectMapper;

	static {
		objectMapper = new ObjectMapper();
		// A property named userName is read from, and written as, user_name.
		objectMapper.setPropertyNamingStrategy(PropertyNamingStrategy.SNAKE_CASE);
		objectMapper.disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);
	}

	public static <T> T transformJsonToEntity(String jsonStr, Class<T> clazz) throws JsonProcessingException {
		return objectMapper.readValue(jsonStr, clazz);
	}

	public static <T> String transformEntityToJson(T t) throws JsonProcessingException {
		return objectMapper.writeValueAsString(t);
	}
}
