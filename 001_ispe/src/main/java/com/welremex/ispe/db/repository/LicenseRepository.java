package com.welremex.ispe.db.repository;

import com.welremex.ispe.db.entity.License;

import org.springframework.data.repository.CrudRepository;

public interface LicenseRepository extends CrudRepository<License, Long> {
}
