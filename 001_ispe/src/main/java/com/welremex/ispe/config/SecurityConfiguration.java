package com.welremex.ispe.config;

import com.vaadin.flow.server.HandlerHelper.RequestType;
import com.vaadin.flow.shared.ApplicationConstants;

import java.util.stream.Stream;

import javax.servlet.http.HttpServletRequest;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.security.config.annotation.web.builders.HttpSecurity;
import org.springframework.security.config.annotation.web.configuration.EnableWebSecurity;
import org.springframework.security.config.annotation.web.configuration.WebSecurityCustomizer;
import org.springframework.security.crypto.bcrypt.BCryptPasswordEncoder;
import org.springframework.security.crypto.password.PasswordEncoder;
import org.springframework.security.web.SecurityFilterChain;
import org.springframework.security.web.util.matcher.AntPathRequestMatcher;

@Configuration
@EnableWebSecurity
public class SecurityConfiguration {

    @Bean
    public PasswordEncoder passwordEncoder() {
        return new BCryptPasswordEncoder();
    }

    @Bean
    public SecurityFilterChain securityFilterChain(HttpSecurity http) throws Exception {
        http
                // Vaadin protects its own requests against CSRF
                .csrf().ignoringRequestMatchers(SecurityConfiguration::isFrameworkInternalRequest)
                .and()
                .authorizeRequests()
                .requestMatchers(SecurityConfiguration::isFrameworkInternalRequest).permitAll()
                .anyRequest().authenticated()
                .and()
                .formLogin().permitAll()
                .and()
                // the top bar sends the browser to "logout"
                .logout().logoutRequestMatcher(new AntPathRequestMatcher("/logout")).permitAll();
        return http.build();
    }

    @Bean
    public WebSecurityCustomizer vaadinStaticResources() {
        return web -> web.ignoring().antMatchers(
                "/VAADIN/**",
                "/frontend/**",
                "/frontend-es5/**",
                "/frontend-es6/**",
                "/webjars/**",
                "/images/**",
                "/icons/**",
                "/favicon.ico",
                "/robots.txt",
                "/manifest.webmanifest",
                "/sw.js",
                "/offline.html",
                "/offline-stub.html",
                "/sw-runtime-resources-precache.js");
    }

    /**
     * Vaadin's internal requests (UIDL, heartbeat, ...) carry the "v-r" parameter.
     */
    static boolean isFrameworkInternalRequest(HttpServletRequest request) {
        String parameterValue = request.getParameter(ApplicationConstants.REQUEST_TYPE_PARAMETER);
        return parameterValue != null
                && Stream.of(RequestType.values()).anyMatch(r -> r.getIdentifier().equals(parameterValue));
    }
}
