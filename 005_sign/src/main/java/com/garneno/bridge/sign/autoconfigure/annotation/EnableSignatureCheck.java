/*
 * Put on a configuration class, it imports HeaderSignatureChecker and SignatureProperties as
 * beans, so annotated methods get the header check with the token list injected.
 */
package com.garneno.bridge.sign.autoconfigure.annotation;

import com.garneno.bridge.sign.autoconfigure.HeaderSignatureChecker;
import com.garneno.bridge.sign.autoconfigure.SignatureProperties;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.springframework.context.annotation.Import;

@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE})
@Import({HeaderSignatureChecker.class, SignatureProperties.class})
public @interface EnableSignatureCheck {
}
