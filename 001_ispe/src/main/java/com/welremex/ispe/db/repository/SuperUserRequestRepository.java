package com.welremex.ispe.db.repository;

import com.welremex.ispe.db.entity.SapSystem;
import com.welremex.ispe.db.entity.SuperUserRequest;

import org.springframework.data.repository.CrudRepository;

public interface SuperUserRequestRepository extends CrudRepository<SuperUserRequest, Long> {

    long countBySapSystem(SapSystem sapSystem);
}
