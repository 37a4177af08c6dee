/*
 * Configures a Jackson 1.x ObjectMapper once the container has built it and called the
 * PostConstruct method. From then on it leaves out null properties, writes dates as text rather
 * than numeric timestamps, and indents its output.
 */
package org.allalor.web.presentation.support;

import javax.annotation.PostConstruct;

import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.map.SerializationConfig;
import org.codehaus.jackson.map.annotate.JsonSerialize;

/**
 * Custom {@link ObjectMapper} with some useful configuration settings.
 */
public class CustomJacksonObjectMapper extends ObjectMapper {

	@PostConstruct
	public void afterPropertiesSet() throws Exception {
		this.getSerializationConfig().setSerializationInclusion(JsonSerialize.Inclusion.NON_NULL);
        this.getSerializationConfig().disable(SerializationConfig.Feature.WRITE_DATES_AS_TIMESTAMPS);
		this.getSerializationConfig().enable(SerializationConfig.Feature.INDENT_OUTPUT);
	}


}
