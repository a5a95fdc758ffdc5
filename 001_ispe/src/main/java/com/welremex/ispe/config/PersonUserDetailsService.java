package com.welremex.ispe.config;

import com.welremex.ispe.db.entity.Person;
import com.welremex.ispe.db.repository.PersonRepository;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.core.userdetails.User;
import org.springframework.security.core.userdetails.UserDetails;
import org.springframework.security.core.userdetails.UserDetailsService;
import org.springframework.security.core.userdetails.UsernameNotFoundException;
import org.springframework.stereotype.Service;

@Service
public class PersonUserDetailsService implements UserDetailsService {

    @Autowired
    private PersonRepository personRepository;

    @Override
    public UserDetails loadUserByUsername(String username) {
        Person person = personRepository.findByLoginName(username);
        if (person == null) {
            throw new UsernameNotFoundException(username);
        }
        // each Role becomes the authority "ROLE_<name>" (see SecurityUtils)
        return User.withUsername(person.getLoginName())
                .password(person.getPasswordHash())
                .disabled(!person.isActive())
                .roles(person.getRoles().stream().map(Enum::name).toArray(String[]::new))
                .build();
    }
}
