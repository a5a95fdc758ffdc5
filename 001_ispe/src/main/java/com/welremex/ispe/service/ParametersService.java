package com.welremex.ispe.service;

import com.welremex.ispe.db.entity.Parameters;
import com.welremex.ispe.db.repository.ParametersRepository;

import java.util.Iterator;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Keeps the application settings in one Parameters row
 */
@Service
public class ParametersService {

    @Autowired
    private ParametersRepository parametersRepository;

    public Parameters getParameters() {
        Iterator<Parameters> iterator = parametersRepository.findAll().iterator();
        return iterator.hasNext() ? iterator.next() : new Parameters();
    }

    public void update(Parameters parameters) {
        parametersRepository.save(parameters);
    }
}
