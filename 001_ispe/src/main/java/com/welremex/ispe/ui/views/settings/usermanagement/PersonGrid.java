/*
 * Spring-managed prototype grid listing every Person by login name. init defines the columns and
 * then hands the repository result to WelremexGrid.init.
 */
package com.welremex.ispe.ui.views.settings.usermanagement;

import com.welremex.ispe.db.entity.Person;
import com.welremex.ispe.db.entity.enumeration.Role;
import com.welremex.ispe.db.repository.PersonRepository;
import com.welremex.ispe.ui.common.WelremexGrid;
import com.welremex.ispe.util.Utils;

import java.util.List;

import javax.annotation.PostConstruct;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

@Component
@Scope("prototype")
public class PersonGrid extends WelremexGrid<Person> {

    @Autowired private PersonRepository personRepository;

    /**
     * Runs after injection so personRepository is available; the rows are read once, here.
     */
    @PostConstruct
    public void init() {
        addColumn(Person::getLoginName).setHeader("Login");
        addColumn(Person::getEmail).setHeader("Email");
        addColumn(Person::getFirstName).setHeader("First name");
        addColumn(Person::getLastName).setHeader("Last name");
        // Builds the Roles cell by joining the roles with ", " in the order Utils.toSortedList
        // returns. A user with no roles gets an empty cell, and one with roles A and B gets "A,
        // B".
        addColumn(p -> {
            StringBuilder result = new StringBuilder();

            List<Role> roles = Utils.toSortedList(p.getRoles());
            for (Role role : roles) {
                if (result.length() != 0) {
                    result.append(", ");
                }

                result.append(role.toString());
            }

            return result.toString();
        }).setHeader("Roles");
        addColumn(Person::getEmailsCc).setHeader("Emails CC");
        addColumn(Person::getCreated).setHeader("Created");
        addColumn(Person::getLastUpdated).setHeader("Last updated");
        addColumn(Person::isActive).setHeader("Active");

        // Spring Data derives an ascending order on loginName from this method name.
        init(personRepository.findAllByOrderByLoginNameAsc());
    }

}
