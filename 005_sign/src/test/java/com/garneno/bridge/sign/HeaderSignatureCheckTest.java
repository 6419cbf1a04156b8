/*
 * Boots a minimal web app with signature checking enabled and two accepted tokens, then calls it
 * through MockMvc. Only the annotated /hello endpoint requires a sign header whose value is one of
 * the listed tokens. A rejected request does not come back as an error response: perform throws,
 * and the root cause message states the reason. The unannotated /open endpoint answers without any
 * header.
 */
package com.garneno.bridge.sign;

import com.garneno.bridge.sign.autoconfigure.annotation.EnableSignatureCheck;
import com.garneno.bridge.sign.autoconfigure.annotation.HeaderSignatureCheck;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.EnableAutoConfiguration;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.context.annotation.Configuration;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RestController;

import static org.assertj.core.api.Assertions.assertThatThrownBy;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;

/**
 * The comma-separated property yields two accepted tokens, token-a and token-b.
 */
@SpringBootTest(classes = HeaderSignatureCheckTest.SignedApp.class, properties = "bridge.sign.access-token=token-a,token-b")
@AutoConfigureMockMvc
class HeaderSignatureCheckTest {

    @Autowired
    MockMvc mvc;

    @Test
    void listedTokenGetsTheAnswer() throws Exception {
        // token-b is the second listed token, so every listed entry is honoured and not just the
        // first.
        mvc.perform(get("/hello").header("sign", "token-b")).andExpect(content().string("hello"));
    }

    @Test
    void missingOrUnlistedSignFailsAndSaysWhy() {
        assertThatThrownBy(() -> mvc.perform(get("/hello")))
                .hasRootCauseMessage("sign checking is failed,cause sign is null");
        // A header holding only a space gives the same message as a missing header, so a blank
        // sign counts as absent.
        assertThatThrownBy(() -> mvc.perform(get("/hello").header("sign", " ")))
                .hasRootCauseMessage("sign checking is failed,cause sign is null");
        // A present header whose value is not in the list gets the distinct invalid message.
        assertThatThrownBy(() -> mvc.perform(get("/hello").header("sign", "token-c")))
                .hasRootCauseMessage("sign checking is failed,cause sign is invalid");
    }

    @Test
    void methodWithoutAnnotationNeedsNoHeader() throws Exception {
        mvc.perform(get("/open")).andExpect(content().string("open"));
    }

    @Configuration
    @EnableAutoConfiguration
    @EnableSignatureCheck
    @RestController
    static class SignedApp {

        /**
         * Only methods carrying this annotation are checked, which is why /open passes without the
         * header.
         */
        @HeaderSignatureCheck
        @GetMapping("/hello")
        public String hello() {
            return "hello";
        }

        @GetMapping("/open")
        public String open() {
            return "open";
        }
    }
}
