package com.welremex.ispe.db.repository;

import com.welremex.ispe.db.entity.SapSystem;

import java.util.List;

import org.springframework.data.repository.CrudRepository;

public interface SapSystemRepository extends CrudRepository<SapSystem, Long> {

    SapSystem findOneByDestination(String destination);

    List<SapSystem> findAllByActive(boolean active);
}
