package com.welremex.ispe.service;

import com.welremex.ispe.db.entity.Parameters;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Generates passwords that meet the password rules stored in Parameters
 */
@Service
public class PasswordService {

    private static final String LOWER_CASE = "abcdefghijklmnopqrstuvwxyz";
    private static final String UPPER_CASE = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";
    private static final String LETTERS = LOWER_CASE + UPPER_CASE;
    private static final String DIGITS = "0123456789";
    // no '!' and '?': SAP refuses them as the first character
    private static final String SPECIAL = "#$%&*+-=@_";
    private static final int DEFAULT_LENGTH = 12;

    private final SecureRandom random = new SecureRandom();

    @Autowired
    private ParametersService parametersService;

    public String generatePassword() {
        Parameters rules = parametersService.getParameters();
        List<Character> chars = new ArrayList<>();

        add(chars, LOWER_CASE, rules.getSuperUserPwdMinLowerCase());
        add(chars, UPPER_CASE, rules.getSuperUserPwdMinUpperCase());
        add(chars, LETTERS, rules.getSuperUserPwdMinLetters()
                - rules.getSuperUserPwdMinLowerCase() - rules.getSuperUserPwdMinUpperCase());
        add(chars, DIGITS, rules.getSuperUserPwdMinDigits());
        add(chars, SPECIAL, rules.getSuperUserPwdMinSpecial());

        int length = Math.max(DEFAULT_LENGTH, Math.max(rules.getSuperUserPwdMinLength(), chars.size()));

        // mix the kinds the rules did not ask for, as far as the length leaves room
        for (String kind : List.of(LOWER_CASE, UPPER_CASE, DIGITS)) {
            if (chars.size() < length && chars.stream().noneMatch(c -> kind.indexOf(c) >= 0)) {
                add(chars, kind, 1);
            }
        }
        add(chars, LETTERS + DIGITS, length - chars.size());

        Collections.shuffle(chars, random);
        StringBuilder password = new StringBuilder();
        chars.forEach(password::append);
        return password.toString();
    }

    private void add(List<Character> chars, String alphabet, int count) {
        for (int i = 0; i < count; i++) {
            chars.add(alphabet.charAt(random.nextInt(alphabet.length())));
        }
    }
}
