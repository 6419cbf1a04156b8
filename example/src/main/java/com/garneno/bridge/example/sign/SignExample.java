/*
 * Web app with one endpoint marked @HeaderSignatureCheck, with the sign module switched on through
 * @EnableSignatureCheck. Run it and call GET /hello with and without a configured sign header to
 * see the check.
 */
package com.garneno.bridge.example.sign;

import com.garneno.bridge.sign.autoconfigure.annotation.EnableSignatureCheck;
import com.garneno.bridge.sign.autoconfigure.annotation.HeaderSignatureCheck;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * Web 示例：GET /hello 需要请求头 sign 为 bridge.sign.access-token 之一
 */
@SpringBootApplication
@EnableSignatureCheck
@RestController
public class SignExample {

    public static void main(String[] args) {
        SpringApplication.run(SignExample.class, args);
    }

    @HeaderSignatureCheck
    @GetMapping("/hello")
    public String hello() {
        return "hello, signed caller";
    }
}
