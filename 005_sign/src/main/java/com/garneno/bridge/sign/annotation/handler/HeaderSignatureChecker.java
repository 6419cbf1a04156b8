/*
 * Around advice for methods annotated with HeaderSignatureCheck: it reads the "sign" header from
 * the current servlet request and throws a RuntimeException unless the value is non-blank and
 * appears in the configured access-token list. The target method runs only after this check
 * passes. At trace level it logs the call, its exit, any thrown message and the elapsed
 * milliseconds.
 */
package com.garneno.bridge.sign.annotation.handler;

import com.garneno.bridge.sign.autoconfigure.annotation.HeaderSignatureCheck;
import com.garneno.bridge.sign.autoconfigure.SignatureProperties;

import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

@Aspect
public class HeaderSignatureChecker {

    private static final Logger log = LoggerFactory.getLogger(HeaderSignatureChecker.class);

    /**
     * 请求头中签名的名称
     */
    private static final String HEADER_SIGN = "sign";

    @Autowired
    SignatureProperties signatureProperties;

    public HeaderSignatureChecker() {
        log.info("HeaderSignatureChecher has been initialized ");
    }

    /**
     * The binding name "an" must match the parameter name, so the advice applies only to methods
     * carrying this annotation.
     */
    @Around("@annotation(an)")
    public Object doExceptionHandle(ProceedingJoinPoint joinPoint, HeaderSignatureCheck an) throws Throwable {
        Object target = joinPoint.getTarget();
        String targetName = target.getClass().getName();
        String methodName = joinPoint.getSignature().getName();
        //获取请求对象
        HttpServletRequest request = ((ServletRequestAttributes) RequestContextHolder.getRequestAttributes()).getRequest();
        if (request == null) {
            throw new RuntimeException("sign checking is failed,cause request is null");
        }
        //获取请求对象中的sign
        String sign = request.getHeader(HEADER_SIGN);
        // A whitespace-only header such as "  " trims to empty and is rejected here.
        if (null == sign || sign.trim().isEmpty()) {
            throw new RuntimeException("sign checking is failed,cause sign is null");
        }
        List<String> accessTokens = this.signatureProperties.getAccessToken();
        // The untrimmed header is compared with equals against each token, so " abc" does not
        // match a configured "abc".
        if (!accessTokens.contains(sign)) {
            throw new RuntimeException("sign checking is failed,cause sign is invalid");
        }
        long start = System.currentTimeMillis();
        // Read once, so every log line of one call follows the same decision.
        final boolean traceEnabled = log.isTraceEnabled();
        try {
            if (traceEnabled) {
                Thread currentThread = Thread.currentThread();
                log.trace("[{}]-调用方法{}.{}", currentThread.getName(), targetName, methodName);
            }
            Object res = joinPoint.proceed();
            if (traceEnabled) {
                Thread currentThread = Thread.currentThread();
                log.trace("[{}]-调用方法{}.{} ", currentThread.getName(), targetName, methodName);
            }
            return res;
        } catch (Throwable e) {
            if (traceEnabled) {
                Thread currentThread = Thread.currentThread();
                log.trace("[{}]-调用方法{}.{} ,结果:{} ", currentThread.getName(), targetName, methodName, e.getMessage());
            }
            // The target's exception is rethrown unchanged, so callers see the original type.
            throw e;
        } finally {
            // Runs on success and failure alike; start 1000 and end 1250 logs 250 ms.
            long end = System.currentTimeMillis();
            if (traceEnabled) {
                Thread currentThread = Thread.currentThread();
                log.trace("[{}]-调用方法{}.{} ,耗时:{}", currentThread.getName(), targetName, methodName, end - start);
            }
        }
    }
}
