package com.welremex.ispe.db.repository;

import com.welremex.ispe.db.entity.Person;

import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.CrudRepository;

public interface PersonRepository extends CrudRepository<Person, Long> {

    Person findByLoginName(String loginName);

    @Query(value = "SELECT p.* FROM person p JOIN person_role r ON r.person_id = p.id WHERE r.role = ?1", nativeQuery = true)
    Iterable<Person> findAllByRole(String roleName);

    Iterable<Person> findAllByOrderByLoginNameAsc();
}
